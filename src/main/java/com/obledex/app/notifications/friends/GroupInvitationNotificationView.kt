/*
 * Shows a group invitation as a user notification card. The init block applies the color scheme
 * and a default info text. Each change of the model either clears the view or fills in avatar,
 * username, optional title and friend-request texts.
 */
package com.obledex.app.notifications.friends

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.core.withAlpha
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.feature.legacy.R
import com.obledex.app.widgets.AbstractUserNotificationView
import splitties.views.setTextAppearance

internal class GroupInvitationNotificationView(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : AbstractUserNotificationView(context, attrs, defStyleAttr) {

  var model: FriendsNotification.GroupInvitation? = null
    set(value) {
      // Equality rather than identity, so an equal model assigned again skips both clearing and
      // re-rendering.
      if (field == value) return
      field = value
      if (value == null) {
        onClear()
      } else {
        renderModel(value)
      }
    }

  private fun renderModel(model: FriendsNotification.GroupInvitation) {
    imageLoader.renderAvatar(avatar, model.user.avatarURL)
    // The layout variant is chosen by whether a title is present, before the title itself is set.
    updateLayout(withTitle = model.title != null)

    username.text = model.user.username
    title.title = model.title

    // Only friend groups are supported so far
    when (model.group.type) {
      GroupType.Friend -> {
        subline.setText(R.string.friends_notification_friend_request_subline)
        // Replaces the default tap-to-challenge info text from the init block, which therefore
        // shows only until a friend-group model is rendered.
        info.setText(R.string.friends_notification_friend_request_info)
        // The text appearance is applied before the color, so the half-transparent content color
        // set next stays on the info text.
        info.setTextAppearance(R.style.Text_Overline)
        info.setTextColor(colorScheme.contentColor.withAlpha(0.5f))
      }
      else -> TODO()
    }
  }

  init {
    username.setTextColor(colorScheme.contentColor)
    subline.setTextColor(colorScheme.contentColor)

    // Default info text and colors set once at construction; renderModel later overrides the info
    // text per model.
    info.setText(com.obledex.app.ui.foundation.R.string.user_item_tap_to_challenge)
    info.setTextColor(colorScheme.contentColor.withAlpha(0.5f))
    backgroundImage.setImageDrawable(ColorDrawable(colorScheme.baseColor))
    clipChildren = false
  }

}
