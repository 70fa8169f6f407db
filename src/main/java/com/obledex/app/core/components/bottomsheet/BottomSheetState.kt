/*
 * The three positions a bottom sheet can rest in.
 */
package com.obledex.app.core.components.bottomsheet

sealed class BottomSheetState {
    object Collapsed : BottomSheetState()
    
    object HalfExpanded : BottomSheetState()
    
    object Expanded : BottomSheetState()
    
    /**
     * Returns the object's simple class name, e.g. "Expanded".
     */
    override fun toString(): String {
        return javaClass.simpleName
    }
}
