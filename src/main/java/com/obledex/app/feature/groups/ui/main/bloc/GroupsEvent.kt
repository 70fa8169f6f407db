/*
 * Declares every event the groups screen can receive: start and stop signals, a data snapshot to
 * reduce, a refresh, clicks and direct state updates.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.domain.models.GroupItem
import com.obledex.app.feature.groups.domain.models.PublicRoomSuggestions

/**
 * Being sealed, a when over these events can be exhaustive without an else branch.
 */
sealed class GroupsEvent {
    data object Start : GroupsEvent()

    data object Stop : GroupsEvent()

    /**
     * Only groups and chats default to empty maps; matches, offers, actor and suggestions must
     * always be passed.
     */
    data class Reduce(
        val groups: Map<Group.Key, Group> = emptyMap(),
        val chats: Map<ChatId.Group, Chat> = emptyMap(),
        val activeMatches: Map<String, Match>,
        val activeMatchOffers: Map<String, MatchOffer>,
        val actor: User,
        val publicRoomSuggestions: PublicRoomSuggestions,
    ) : GroupsEvent()

    data object Refresh : GroupsEvent()

    data class ItemClicked(val item: GroupItem) : GroupsEvent()
    data class GroupAvatarClicked(val item: GroupItem) : GroupsEvent()

    data class GotoPublicGroup(val groupKey: Group.Key) : GroupsEvent()

    /**
     * The suspending callback takes the current GroupsState and returns its replacement.
     */
    data class UpdateState(override val callback: suspend (GroupsState) -> GroupsState) : GroupsEvent(), UpdateStateEvent<GroupsState>
}
