/*
 * Packs groups content, matches, match offers and room suggestions into one Reduce event, together
 * with the user fixed at construction.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupsContent
import com.obledex.app.feature.groups.domain.models.PublicRoomSuggestions

private class GroupsViewModelReduce(
    private val actorUser: User
) {
    /**
     * The arguments follow the positional order of the Reduce constructor: groups, chats, matches,
     * offers, user, then suggestions.
     */
    operator fun invoke(
        content: GroupsContent,
        matches: Map<String, Match>,
        matchOffers: Map<String, MatchOffer>,
        publicRoomSuggestions: PublicRoomSuggestions,
    ): GroupsEvent.Reduce = GroupsEvent.Reduce(
        content.groups,
        content.chats,
        matches,
        matchOffers,
        actorUser,
        publicRoomSuggestions,
    )
}
