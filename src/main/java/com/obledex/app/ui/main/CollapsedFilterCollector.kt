/*
 * Passes a value on to the wrapped collector only when it equals BottomSheetValue.Collapsed; every
 * other value is dropped.
 */
package com.obledex.app.ui.main

import androidx.compose.material.BottomSheetValue

import kotlinx.coroutines.flow.FlowCollector

internal class CollapsedFilterCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value == BottomSheetValue.Collapsed) {
            collector.emit(value)
        }
    }
}
