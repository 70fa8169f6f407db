/*
 * Narrows a bottom-sheet state flow to Collapsed values only: each collect wraps the downstream
 * collector in CollapsedFilterCollector and collects the upstream flow with it.
 */
package com.obledex.app.ui.main

import androidx.compose.material.BottomSheetValue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollapsedFilterFlow(
    private val flow: Flow<BottomSheetValue>
) : Flow<BottomSheetValue> {
    override suspend fun collect(collector: FlowCollector<BottomSheetValue>) {
        flow.collect(CollapsedFilterCollector(collector))
    }
}
