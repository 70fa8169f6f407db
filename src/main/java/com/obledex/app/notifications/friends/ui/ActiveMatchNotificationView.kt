/*
 * Shows an active-match friends notification as a Compose view. A full-size game background image
 * is drawn first, and the default notification layout holding ActiveMatchNotification is stacked
 * on top of it inside the same box.
 */
package com.obledex.app.notifications.friends.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.notifications.AbstractNotificationComposeView
import com.obledex.app.compose.ui.notifications.DefaultNotification
import com.obledex.app.core.android.coil.CropTransformation

class ActiveMatchNotificationView(context: Context) : AbstractNotificationComposeView<FriendsNotification.ActiveMatch>(context) {

    @Composable
    override fun BoxScope.Content(model: FriendsNotification.ActiveMatch) {
        // matchParentSize makes the image take the box's size without adding to it, so the
        // notification content decides the height. The fallback fills that area with the game
        // package's background color.
        EloImage(
            model = model.gamePackage.backgroundUrl,
            modifier = Modifier.matchParentSize(),
            transformations = { transformations(CropTransformation.CENTER_CROP) },
            crossfade = true,
            fallback = {
                Box(Modifier
                    .fillMaxSize()
                    .background(Color(model.gamePackage.backgroundColor)))
            }
        )
        // contentColor is left Unspecified rather than set to a fixed theme color.
        DefaultNotification(contentColor = Color.Unspecified) {
            ActiveMatchNotification(model)
        }
    }
}
