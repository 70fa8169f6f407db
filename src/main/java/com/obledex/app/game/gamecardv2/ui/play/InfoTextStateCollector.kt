/*
 * Copies each emitted InfoText, including null, into a Compose state so readers see the latest
 * value.
 */
package com.obledex.app.game.gamecardv2.ui.play

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class InfoTextStateCollector(private val state: MutableState<InfoText?>) :
    FlowCollector<InfoText?> {
    override suspend fun emit(value: InfoText?) {
        state.value = value
    }
}
