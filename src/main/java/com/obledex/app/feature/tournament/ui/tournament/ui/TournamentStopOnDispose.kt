/*
 * Sends a Stop event through the given handler when the Compose effect that returns this object is
 * disposed.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.DisposableEffectResult
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent

class TournamentStopOnDispose(private val onEvent: (TournamentEvent) -> Unit) :
    DisposableEffectResult {
    override fun dispose() {
        onEvent(TournamentEvent.Stop)
    }
}
