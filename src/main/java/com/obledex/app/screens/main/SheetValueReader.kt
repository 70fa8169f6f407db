/*
 * Returns the wrapped BottomSheetState's current value afresh on every call, without caching.
 */
package com.obledex.app.screens.main

import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue

private class SheetValueReader(
    private val bottomSheetState: BottomSheetState,
) : () -> BottomSheetValue {
    override fun invoke(): BottomSheetValue = bottomSheetState.currentValue
}
