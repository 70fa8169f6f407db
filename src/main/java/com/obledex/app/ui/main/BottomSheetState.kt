package com.obledex.app.ui.main

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.saveable.Saver
import com.obledex.app.compose.ui.preUpPostDownNestedScrollConnection2

/**
 * State of the overlay's bottom sheet: a SwipeableState between Collapsed and Expanded, which
 * OverlayHost anchors with the swipeable modifier.
 */
@OptIn(ExperimentalMaterialApi::class)
class BottomSheetState(
    initialValue: BottomSheetValue,
    animationSpec: AnimationSpec<Float> = SwipeableDefaults.AnimationSpec,
    confirmStateChange: (BottomSheetValue) -> Boolean = { true },
) : SwipeableState<BottomSheetValue>(initialValue, animationSpec, confirmStateChange) {

    val isExpanded: Boolean get() = currentValue == BottomSheetValue.Expanded

    suspend fun expand() = animateTo(BottomSheetValue.Expanded)

    suspend fun collapse() = animateTo(BottomSheetValue.Collapsed)

    /**
     * Drags up go to the sheet before its content scrolls, drags down after it.
     */
    internal val nestedScrollConnection = preUpPostDownNestedScrollConnection2

    companion object {
        /**
         * Saves the current value and restores a state with the same spec and check.
         */
        fun Saver(
            animationSpec: AnimationSpec<Float>,
            confirmStateChange: (BottomSheetValue) -> Boolean,
        ): Saver<BottomSheetState, *> = androidx.compose.runtime.saveable.Saver(
            save = { it.currentValue },
            restore = { BottomSheetState(it, animationSpec, confirmStateChange) },
        )
    }
}
