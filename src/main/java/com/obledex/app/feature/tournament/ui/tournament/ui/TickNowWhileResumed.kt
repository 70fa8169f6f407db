/*
 * Drives a Compose-produced time value: one loop writes the clock time each second, and a wrapper
 * runs that loop only while the lifecycle is resumed, cancelling it on pause and restarting it on
 * resume.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.ProduceStateScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState
import kotlinx.coroutines.delay
import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration.Companion.seconds

internal suspend fun ProduceStateScope<ZonedDateTime>.tickNow() {
    repeat(Int.MAX_VALUE) {
        // The delay comes first, so the first tick lands one second after start; until then the
        // value is whatever produceState was given.
        delay(1.seconds)
        value = EloClock.currentTimeMillis().toZonedDateTime()
    }
}

// Ticks the current time every second while resumed, unless the tournament is already finished.
internal suspend fun ProduceStateScope<ZonedDateTime>.tickNowWhileResumed(
    state: TournamentState,
    lifecycleOwner: LifecycleOwner,
) {
    val tournament = state.tournament

    // A null tournament counts as unfinished, and the check runs only once per call, against the
    // state passed in.
    if (tournament == null || !tournament.finished) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { tickNow() }
    }
}
