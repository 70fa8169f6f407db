package com.obledex.app.core.business.challenge
