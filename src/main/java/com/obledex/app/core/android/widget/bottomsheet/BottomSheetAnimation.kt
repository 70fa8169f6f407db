/*
 * Direction the sheet view animates when its content is replaced in place.
 */
package com.obledex.app.core.android.widget.bottomsheet

internal sealed class BottomSheetAnimation {
    object EndToStart : BottomSheetAnimation()
    object StartToEnd : BottomSheetAnimation()
}
