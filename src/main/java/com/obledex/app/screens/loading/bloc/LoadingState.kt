package com.obledex.app.screens.loading.bloc

/**
 * isLoading turns true once initialization and the destination's optional delay have finished;
 * the counts stay null until known.
 */
data class LoadingState(
    val isLoading: Boolean = false,
    val onlineCount: Int? = null,
    val activeMatchCount: Int? = null,
)
