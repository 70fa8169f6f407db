/*
 * Update lambda that replaces the offers map of a Loaded state and keeps all its other fields as
 * they are.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.groups.domain.models.GroupMatchOffers

private class ObserveSixOffersCopy(
    private val offers: Map<Group.Key, GroupMatchOffers>
) : suspend GroupsState.Loaded.() -> GroupsState {

    override suspend fun invoke(p1: GroupsState.Loaded): GroupsState {
        return p1.copy(offers = offers)
    }
}
