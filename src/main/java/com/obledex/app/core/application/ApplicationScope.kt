package com.obledex.app.core.application

import kotlinx.coroutines.CoroutineScope

/**
 * Marker interface for the application scope.
 */
interface ApplicationScope : CoroutineScope
