/*
 * Builds, for each emitted group map, the list of selectors that decides which match offers to
 * follow.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.MatchOffersByGroupIdSelector
import com.obledex.app.core.business.game.MatchOffersForActorSelector
import com.obledex.app.core.business.game.MatchOffersSelector
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import kotlinx.coroutines.flow.FlowCollector

internal class MatchOffersSelectorMapper(
    private val downstream: FlowCollector<List<MatchOffersSelector>>,
) : FlowCollector<Map<*, Group>?> {
    override suspend fun emit(value: Map<*, Group>?) {
        // The actor's own offers are always selected; private and beta groups add one selector each.
        val results = mutableListOf<MatchOffersSelector>(
            MatchOffersForActorSelector()
        )

        // A null map still emits a one-item list that holds only the actor selector.
        if (value != null) {
                // Order follows the map's value iteration, and groups of other types add nothing;
                // for example, one Private, one Beta and one other group give three selectors in
                // total.
                results.addAll(
                    value.values
                        .filter { it.type in listOf(GroupType.Private, GroupType.Beta) }
                        .map { group ->
                            MatchOffersByGroupIdSelector(groupId = group.groupId)
                        }
                )
        }

        downstream.emit(results)
    }
}
