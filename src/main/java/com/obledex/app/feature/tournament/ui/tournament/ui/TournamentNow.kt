/*
 * Publishes the current time into a produceState value once per second while the lifecycle is
 * resumed, and skips this entirely when the tournament is finished.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.ProduceStateScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.whenResumed
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState
import kotlinx.coroutines.delay
import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration.Companion.seconds

suspend fun ProduceStateScope<ZonedDateTime>.runTournamentNow(
    state: TournamentState,
    lifecycleOwner: LifecycleOwner
) {
    // A finished tournament needs no ticking clock
    if (state.tournament?.finished == true)
        return
    // whenResumed suspends the loop whenever the lifecycle drops below RESUMED, so the ticks pause
    // until it resumes.
    lifecycleOwner.lifecycle.whenResumed {
        // At one tick per second, Int.MAX_VALUE iterations never finish in practice, so only
        // cancellation ends the loop.
        repeat(Int.MAX_VALUE) {
            delay(1.seconds)
            value = EloClock.currentTimeMillis().toZonedDateTime()
        }
    }
}
