/*
 * Holds a download's directory as a Single and its progress as a state flow starting at 0.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.rx.Single

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

data class GamePackageDownload(
    val directory: Single<File> = Single(),
    val progress: MutableStateFlow<Int> = MutableStateFlow(0)
)
