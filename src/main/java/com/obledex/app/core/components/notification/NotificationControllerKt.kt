package com.obledex.app.core.components.notification
