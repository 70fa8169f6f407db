package com.obledex.app.feature.puzzle.ui.puzzlelist

import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi

import kotlinx.coroutines.CoroutineScope

// Coroutine block that puts a swiped puzzle item back into place.
@OptIn(ExperimentalMaterialApi::class)
internal fun resetDismissState(dismissState: DismissState): suspend CoroutineScope.() -> Unit = {
    dismissState.reset()
}
