/*
 * Acts as a flatMap step. For each key set it receives, it streams the use case's match-offer
 * results for the actor user into the downstream collector.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.groups.domain.usecases.GroupsMatchOffersUseCase

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class GroupsViewModelMatchOffersFlatMap(
    private val matchOffersUseCase: GroupsMatchOffersUseCase,
    private val actorUserId: String,
) {
    /**
     * Keys must be a Set of Group.Key. emitAll suspends until the use case's flow completes.
     */
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        keys: Any?,
    ) = collector.emitAll(
        @Suppress("UNCHECKED_CAST")
        matchOffersUseCase.collect(
            actorUserId,
            keys as Set<Group.Key>,
        )
    )
}
