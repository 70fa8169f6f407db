package com.obledex.app.core.session.api
