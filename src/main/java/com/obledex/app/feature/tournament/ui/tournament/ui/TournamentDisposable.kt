/*
 * Acts as a disposable effect's result and sends TournamentEvent.Stop through the stored function
 * reference when the effect is disposed.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.DisposableEffectResult

import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent

import kotlin.reflect.KFunction

private class TournamentDisposable(private val onEvent: KFunction<*>) : DisposableEffectResult {
    override fun dispose() {
        // The unchecked cast assumes onEvent takes one TournamentEvent; a reference of another
        // shape fails only when dispose runs.
        @Suppress("UNCHECKED_CAST")
        (onEvent as (TournamentEvent) -> Unit).invoke(TournamentEvent.Stop)
    }
}
