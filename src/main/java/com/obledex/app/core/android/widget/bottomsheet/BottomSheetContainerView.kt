package com.obledex.app.core.android.widget.bottomsheet

import com.obledex.app.core.components.bottomsheet.BottomSheetState
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Maps each state to its BottomSheetBehavior constant; the when has no else, so a new
 * BottomSheetState will not compile until it is mapped here.
 */
internal val BottomSheetState.state get(): Int = when (this) {
    BottomSheetState.Collapsed -> BottomSheetBehavior.STATE_COLLAPSED
    BottomSheetState.Expanded -> BottomSheetBehavior.STATE_EXPANDED
    BottomSheetState.HalfExpanded -> BottomSheetBehavior.STATE_HALF_EXPANDED
}

/**
 * Readable name for a behavior state; unknown values become STATE_ plus the number, e.g. 99 gives
 * STATE_99.
 */
internal fun bottomSheetState(state: Int) = when (state) {
    BottomSheetBehavior.STATE_COLLAPSED -> "STATE_COLLAPSED"
    BottomSheetBehavior.STATE_DRAGGING -> "STATE_DRAGGING"
    BottomSheetBehavior.STATE_EXPANDED -> "STATE_EXPANDED"
    BottomSheetBehavior.STATE_HALF_EXPANDED -> "STATE_HALF_EXPANDED"
    BottomSheetBehavior.STATE_SETTLING -> "STATE_SETTLING"
    BottomSheetBehavior.STATE_HIDDEN -> "STATE_HIDDEN"
    else -> "STATE_$state"
}
