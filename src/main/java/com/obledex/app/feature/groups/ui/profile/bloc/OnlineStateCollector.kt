/*
 * Forwards each online-status map to the bloc as an update-state event that swaps only
 * onlineStatus, and only while the state is Loaded.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.business.user.OnlineStatus
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStateCollector(private val bloc: GroupProfileBloc) : FlowCollector<Map<String, OnlineStatus>> {

    override suspend fun emit(value: Map<String, OnlineStatus>) {
        val event = bloc.mapUpdateStateEvent { state ->
            (state as? GroupProfileState.Loaded)?.copy(onlineStatus = value)
        }
        // Throws IllegalArgumentException when the bloc yields no event, which ends the collection
        // that called emit.
        requireNotNull(event) { "no update state event defined" }
        bloc.add(event)
    }
}
