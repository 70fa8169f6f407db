/*
 * Wraps a flow collector so that only Collapsed sheet values reach it, and drops every other
 * BottomSheetValue.
 */
package com.obledex.app.screens.main

import androidx.compose.material.BottomSheetValue
import kotlinx.coroutines.flow.FlowCollector

private class CollapsedSheetCollector(
    private val collector: FlowCollector<BottomSheetValue>,
) : FlowCollector<BottomSheetValue> {
    override suspend fun emit(value: BottomSheetValue) {
        if (value == BottomSheetValue.Collapsed) {
            collector.emit(value)
        }
    }
}
