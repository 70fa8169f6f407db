/*
 * Shows a card for a friend who has just come online. Setting `model` to a new non-null value
 * renders the avatar, name, online subline, optional title and a tap hint, and setting it to null
 * clears the card and switches the online ring off. An `AvatarOnlineView` is inserted at the
 * avatar's child index and pinned to the avatar's edges, so it sits beneath the avatar at the same
 * size. The hint is hidden when the friend is a player in the match that `TopCardMatchManager`
 * reports as active.
 */
package com.obledex.app.notifications.friends

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.core.view.isVisible
import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.core.withAlpha
import com.obledex.app.core.android.widget.AvatarOnlineView
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.feature.legacy.R
import com.obledex.app.widgets.AbstractUserNotificationView
import org.koin.core.component.inject
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.existingOrNewId

class OnlineNotificationView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : AbstractUserNotificationView(context, attrs, defStyle) {

  var model: FriendsNotification.UserIsOnline? = null
    set(value) {
      // Assigning a value equal to the current one skips both clearing and re-rendering.
      if (field == value) return
      field = value
      if (value == null) {
        onClear()
      } else {
        renderModel(value)
      }
    }

  private val topCardMatchManager: TopCardMatchManager by inject()

  private val onlineView = AvatarOnlineView(context).apply {
    borderWidth = dip(3)
    borderColor = colorScheme.secondaryColor

    online = true
  }

  init {
    username.setTextColor(colorScheme.contentColor)
    subline.setTextColor(colorScheme.onlineColorSL)
    subline.typeface?.let { subline.typeface = Typeface.create(it, Typeface.BOLD) }
    info.setText(com.obledex.app.ui.foundation.R.string.user_item_tap_to_challenge)
    info.setTextColor(colorScheme.contentColor.withAlpha(0.5f))
    backgroundImage.setImageDrawable(ColorDrawable(colorScheme.baseColor))

    // Inserting at the avatar's index places the online view before the avatar in the child order,
    // so the avatar draws on top of it.
    val idx = indexOfChild(avatar)

    // A size of 0 with all four edges constrained makes the view take exactly the avatar's bounds.
    addView(onlineView, idx, lParams(0, 0) {
      topToTop = avatar.existingOrNewId
      leftToLeft = avatar.existingOrNewId
      bottomToBottom = avatar.existingOrNewId
      rightToRight = avatar.existingOrNewId
    })

    // Turning off clipping lets children draw past their own bounds.
    clipChildren = false
  }

  override fun onClear() {
    super.onClear()
    onlineView.online = false
  }

  private fun renderModel(model: FriendsNotification.UserIsOnline) {
    onlineView.online = true
    imageLoader.renderAvatar(avatar, model.user.avatarURL)

    username.setText(model.user.username)

    subline.setText(com.obledex.app.ui.foundation.R.string.user_item_is_online_now)

    // The layout is switched for the presence of a title before the title text is assigned.
    updateLayout(model.title != null)

    title.title = model.title

    // A friend with no match gets the challenge hint, and one with a match gets the open-match
    // hint.
    info.setText(when (model.match) {
      null -> com.obledex.app.ui.foundation.R.string.user_item_tap_to_challenge
      else -> com.obledex.app.ui.foundation.R.string.user_item_tap_to_open_match
    })

    val activeMatch = topCardMatchManager.activeMatch.value
    // The `== true` check turns a missing active match or player list into false, so the hint
    // stays visible.
    val isInActiveMatch = activeMatch?.match?.players?.any { it.userId == model.user.userId } == true

    // No hint when the user already plays in the currently active match
    info.isVisible = !isInActiveMatch
  }
}
