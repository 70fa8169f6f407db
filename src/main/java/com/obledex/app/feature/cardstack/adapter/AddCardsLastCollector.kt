/*
 * Forwards, for each Preferences snapshot, the Boolean stored under CoreModule.addCardsLastKey to
 * a wrapped collector.
 */
package com.obledex.app.feature.cardstack.adapter

import androidx.datastore.preferences.core.Preferences
import com.obledex.app.core.CoreModule
import kotlinx.coroutines.flow.FlowCollector

class AddCardsLastCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits false.
        collector.emit(
            value[CoreModule.addCardsLastKey] ?: false
        )
    }
}
