/*
 * Two states: no bottom sheet present, or one currently showing.
 */
package com.obledex.app.core.components.bottomsheet

sealed class BottomSheetContainerState {
    object None : BottomSheetContainerState()
    
    object Showing : BottomSheetContainerState()
}
