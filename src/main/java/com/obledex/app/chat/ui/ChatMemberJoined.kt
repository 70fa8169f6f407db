/*
 * Renders the system caption announcing that members joined a chat. The text depends on whether
 * the viewing user sent the event and on how many others joined with the sender, and it is drawn
 * in the chat content color at 70% alpha as a caption.
 */
package com.obledex.app.chat.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.chat.R
import com.obledex.app.chat.model.MemberJoinedItem
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.business.user.User

@Composable
fun ChatMemberJoined(item: MemberJoinedItem, actor: User) {
    // Comparing the sender with the viewing actor picks the "me" strings, which take no username
    // argument.
    Text(text = if (item.senderUserId == actor.userId) {
        // item.count - 1 is the number of joiners besides the sender. When it is zero, a plain
        // string is used instead of a plural resource.
        if (item.count - 1 == 0) {
            stringResource(R.string.chat_member_joined_me)
        } else {
            quantityStringResource(R.plurals.chat_member_joined_me, item.count - 1, item.count - 1)
        }
    } else {
        if (item.count - 1 == 0) {
            stringResource(R.string.chat_member_joined, item.senderUser.username)
        } else {
            // The value item.count - 1 serves both as the plural quantity and as a format
            // argument, after the username. For example, count 3 selects the quantity-2 form and
            // prints 2.
            quantityStringResource(R.plurals.chat_member_joined, item.count - 1, item.senderUser.username, item.count - 1)
        }
    }, color = LocalChatColors.current.content.copy(alpha = 0.7f), style = EloTheme.typography.caption)
}
