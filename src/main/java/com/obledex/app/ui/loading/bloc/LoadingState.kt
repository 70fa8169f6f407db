/*
 * Loading screen state; both counts default to null and the finished flag to false.
 */
package com.obledex.app.ui.loading.bloc

data class LoadingState(
    val onlineUserCount: Int? = null,
    val activeMatchCount: Int? = null,
    val initializionFinished: Boolean = false
)
