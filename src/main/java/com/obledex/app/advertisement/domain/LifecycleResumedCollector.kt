/*
 * Turns lifecycle states into day checks for the bloc: only Resumed posts CheckDayChanged, and
 * every other state is ignored.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.flow.FlowCollector

// In AdvertisementBloc
internal class LifecycleResumedCollector(
    private val bloc: AdvertisementBloc,
) : FlowCollector<EloLifecycle.State> {

    override suspend fun emit(state: EloLifecycle.State) {
        if (state != EloLifecycle.State.Resumed) return

        bloc.add(AdvertisementEvent.CheckDayChanged)
    }
}
