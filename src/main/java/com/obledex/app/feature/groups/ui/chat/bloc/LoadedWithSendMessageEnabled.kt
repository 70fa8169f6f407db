/*
 * Assembles a full GroupChatState.Loaded from a chat snapshot and its group context. It first asks
 * sendMessageEnabled for the send flags, based on the group, the chat and the optional post limit.
 * It then copies those flags, together with the other arguments, into a new Loaded. Nullable
 * inputs such as bookmarks, match offer and invitation link are stored as given.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.feature.groups.domain.models.GroupMuting

internal suspend fun GroupChatBloc.loadedWithSendMessageEnabled(
    group: Group,
    loadedState: ChatState.Loaded,
    chatPostLimit: AppConfiguration.ChatPostLimit?,
    language: Language?,
    muting: GroupMuting?,
    actorBookmarks: List<GroupChatState.Loaded.ActorBookmark>?,
    actorMatchOffer: ChatMessagePayload.MatchOffer?,
    invitationLink: InvitationLink?
): GroupChatState {
    // The result supplies actorVerified, sendMessageEnabled and oneMessageLeft.
    // updateActorMatchOffer makes the same call, so both paths derive these flags the same way.
    val enabled = sendMessageEnabled(
        group,
        loadedState,
        chatPostLimit
    )
    // chatPostLimit is kept in the state as well as used above.
    return GroupChatState.Loaded(
        group = group,
        language = language,
        muting = muting,
        chat = loadedState,
        actorBookmarks = actorBookmarks,
        actorVerified = enabled.actorVerified,
        actorMatchOffer = actorMatchOffer,
        invitationLink = invitationLink,
        sendMessageEnabled = enabled.sendMessageEnabled,
        hasOneMessageLeft = enabled.oneMessageLeft,
        chatPostLimit = chatPostLimit
    )
}
