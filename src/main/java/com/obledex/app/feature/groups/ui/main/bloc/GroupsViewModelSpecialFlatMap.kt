/*
 * For a given user, merges the flows of groups, active matches, match offers and public room
 * suggestions into Loaded states and forwards them to the collector, with blog left unset.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.game.activeMatches
import com.obledex.app.core.business.user.User

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll

private class GroupsViewModelSpecialFlatMap(
    private val viewModel: GroupsViewModel
) : suspend FlowCollector<Any?>.(user: User) -> Unit {

    override suspend fun invoke(flowCollector: FlowCollector<Any?>, user: User) {
        val groupsFlow = viewModel.groupsContent()
        val activeMatchesFlow = viewModel.application.matchManager.activeMatches()
        val matchOffersFlow = viewModel.application.matchOfferManager.matchOffers()
        val publicRoomSuggestionsFlow =
            viewModel.publicRoomSuggestions()
        // combine emits only once each of the four flows has produced a value, then again on every
        // change; active matches are debounced by 250 ms, so a quick burst yields only its latest
        // list.
        val combinedFlow = combine(
            groupsFlow,
            activeMatchesFlow
                .debounce(250.milliseconds),
            matchOffersFlow,
            publicRoomSuggestionsFlow
        ) { groups, activeMatches, offers, suggestions ->
            GroupsState.Loaded(
                user = user,
                refreshing = false,
                groups = groups,
                activeMatches = activeMatches,
                offers = offers,
                publicRoomSuggestions = suggestions,
                blog = null,
            )
        }
        // emitAll suspends until the combined flow completes.
        flowCollector.emitAll(
            combinedFlow
        )
    }
}
