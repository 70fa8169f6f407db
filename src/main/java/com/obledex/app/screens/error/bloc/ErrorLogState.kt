/*
 * State starts loading and empty; the bloc clears isLoading and appends each entry.
 */
package com.obledex.app.screens.error.bloc

import com.obledex.app.core.application.ErrorLogData

data class ErrorLogState(
    val isLoading: Boolean = true,
    val items: List<ErrorLogData> = emptyList()
)
