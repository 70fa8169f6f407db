/*
 * Renders two kinds of system captions: a member entry that depends on role, and a player
 * quitting. Each one picks an "actor" string when the event's sender is the viewing user. Both use
 * the same 70%-alpha content color and caption style as the other system items.
 */
package com.obledex.app.chat.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.chat.R
import com.obledex.app.chat.model.ChatMemberItem
import com.obledex.app.chat.model.PlayerQuitItem
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.user.User

@Composable
fun ChatMember(item: ChatMemberItem, actor: User) {
    // This flag decides between the "_is_me" string and the regular string in every role branch.
    val meIsActor = item.senderUserId == actor.userId
    Text(text = when (item.member.role) {
        MemberRole.Owner -> {
            stringResource(if (meIsActor) R.string.chat_member_owner_is_me else R.string.chat_member_owner)
        }
        MemberRole.Invitee -> {
            // Only the Invitee branch formats a username. It passes memberUser's name, not the
            // sender's.
            stringResource(if (meIsActor) R.string.chat_member_inviter_is_me else R.string.chat_member_inviter, item.memberUser.username)
        }
        else -> {
            // Any role other than Owner and Invitee falls back to the generic member string.
            stringResource(if (meIsActor) R.string.chat_member_member_is_me else R.string.chat_member_member)
        }
    }, color = LocalChatColors.current.content.copy(alpha = 0.7f), style = EloTheme.typography.caption)
}

@Composable
fun PlayerQuit(item: PlayerQuitItem, actor: User) {
    // PlayerQuit uses no format arguments, so only the sender check changes the text.
    Text(text = if (item.senderUserId == actor.userId) {
        stringResource(R.string.chat_player_quit_actor)
    } else {
        stringResource(R.string.chat_player_quit)
    }, color = LocalChatColors.current.content.copy(alpha = 0.7f), style = EloTheme.typography.caption)
}
