/*
 * Scans chat items in order to find the active match offer that the actor created for the given
 * group.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType

/**
 * Looks only at the first message of each ChatMessageItem and returns the first matching offer, or
 * null if none matches.
 */
internal fun Collection<ChatItem>.actorMatchOffer(
    actorUserId: String,
    group: Group
): ChatMessagePayload.MatchOffer? = asSequence()
    .filterIsInstance<ChatMessageItem>()
    .mapNotNull { it.messages.first().payload as? ChatMessagePayload.MatchOffer }
    .firstOrNull { item ->
        val offer = item.matchOffer as? MatchOffer ?: return@firstOrNull false

        // A missing groupType counts as Private, so an offer without one matches only a Private
        // group.
        offer.groupId == group.groupId
                && (offer.groupType ?: GroupType.Private) == group.type
                && offer.creatorId == actorUserId
                && offer.isActive
    }
