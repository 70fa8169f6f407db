/*
 * Renders a faded caption saying that a member was invited. The wording differs when the actor
 * sent the invite, and when item.count groups several invites into one line.
 */
package com.obledex.app.chat.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.chat.R
import com.obledex.app.chat.model.MemberInvitedItem
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.business.user.User

@Composable
fun ChatMemberInvited(item: MemberInvitedItem, actor: User) {
    // count includes the named member, so a count of 3 gives 2 additional invites, while a count
    // of 1 gives 0 and uses the plain string.
    val additionalInvites = item.count - 1
    // The first-person strings apply when the sender's id equals actor.userId, and they leave out
    // the sender's username.
    Text(
        if (item.senderUserId == actor.userId) {
            // For the plural strings, additionalInvites picks the plural form and is also passed
            // as the last format argument.
            if (additionalInvites == 0)
                stringResource(
                    R.string.chat_member_invited_me,
                    item.memberUser.username
                )
            else
                quantityStringResource(
                    R.plurals.chat_member_invited_me,
                    additionalInvites,
                    item.memberUser.username,
                    additionalInvites
                )
        } else {
            if (additionalInvites == 0)
                stringResource(
                    R.string.chat_member_invited,
                    item.senderUser.username,
                    item.memberUser.username
                )
            else
                quantityStringResource(
                    R.plurals.chat_member_invited,
                    additionalInvites,
                    item.senderUser.username,
                    item.memberUser.username,
                    additionalInvites
                )
        },
        color = LocalChatColors.current.content.copy(alpha = 0.7f),
        style = EloTheme.typography.caption
    )
}
