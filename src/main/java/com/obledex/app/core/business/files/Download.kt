/*
 * Holds the shared result of one url's download and a progress value starting at zero.
 */
package com.obledex.app.core.business.files

import com.obledex.app.core.rx.Single

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

data class Download (
    val directory: Single<File> = Single(),
    val progress: MutableStateFlow<Int> = MutableStateFlow(0)
)
