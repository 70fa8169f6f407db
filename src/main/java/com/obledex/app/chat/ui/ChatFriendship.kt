/*
 * Draws a chat card for a friendship item: the sender's avatar on the left, the acting user's
 * avatar on the right, a tinted connection graphic between them, and a fixed headline below. The
 * caller supplies the outer modifier, and all colors come from LocalChatColors.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.chat.R
import com.obledex.app.chat.model.ChatFriendshipItem
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.user.User

@Composable
internal fun ChatFriendship(
    actor: User,
    item: ChatFriendshipItem,
    modifier: Modifier,
) {
    // The background is the chat content color at 5% alpha, so the card stays a faint version of
    // whatever the text color is.
    EloSurface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = LocalChatColors.current.content.copy(alpha = 0.05f),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The Box has no fixed width, so its width comes from the right avatar: 82dp start
            // padding plus 48dp gives 130dp. The 39dp image centers over 45.5–84.5dp and slightly
            // overlaps both avatars.
            Box(
                modifier = Modifier.padding(top = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // This is declared first so it is drawn underneath the avatars. At 39dp wide, the
                // aspect ratio gives a height of about 30dp.
                Image(
                    painter = painterResource(R.drawable.connection),
                    contentDescription = null,
                    modifier = Modifier.width(39.dp).aspectRatio(1.3076923f),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(LocalChatColors.current.content),
                )
                UserAvatar(item.senderUser, Modifier.size(48.dp).align(Alignment.CenterStart), withDecoration = true)
                // Here the padding comes before size, so it widens this child's layout to 130dp
                // rather than shrinking the 48dp avatar.
                Avatar(
                    url = actor.avatarURL,
                    modifier = Modifier.align(Alignment.CenterEnd).padding(start = 82.dp).size(48.dp),
                    decorationUrl = DecorationAssetUrls.avatarDecorationUrl(actor.avatarDecorationAsset),
                )
            }
            Text(
                text = stringResource(R.string.chat_friendship_headline),
                modifier = Modifier.padding(top = 6.dp),
                color = LocalChatColors.current.content,
                style = EloTheme.typography.body2,
            )
        }
    }
}
