package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.rx.Single

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

/** State of an in-progress game package download. */
data class GamePackageDownload(
    val directory: Single<File> = Single(),
    val progress: MutableStateFlow<Int> = MutableStateFlow(0),
)
