/*
 * Handle to a shown bottom sheet whose hideability can be toggled.
 */
package com.obledex.app.core.components.bottomsheet

interface BottomSheetInterface {
    var isHideable: Boolean
}
