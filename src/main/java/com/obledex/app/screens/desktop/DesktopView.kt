/*
 * Switches between screens and draws a bottom navigation bar from DesktopState, and sends bar taps
 * and screen attach/detach events back to the bloc. The ModelWatcher built here hands each watched
 * part of the state to its own callback. Those callbacks switch the screen, highlight the tabs,
 * set the badges and fill in the profile avatar and label. The navigationBar binding is assigned
 * from outside, and each callback that touches it does nothing while it is null. The profile tab's
 * icon is written both by the avatar watch and by updateNavigationItem, which only redraws it
 * while the avatar URL is a default one.
 */
package com.obledex.app.screens.desktop

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.bloc.BlocDelegate
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.drawable.BadgeDrawable
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.cardstack.view.CardStackView
import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.NavigatorEvent
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.components.screenswitcher.view.ScreenSwitcherView
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.legacy.R
import com.obledex.app.feature.legacy.databinding.MainNavigationBarBinding
import com.obledex.app.feature.legacy.databinding.MainNavigationBarItemBinding
import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import com.obledex.app.screens.desktop.bloc.DesktopEvent
import com.obledex.app.screens.desktop.bloc.DesktopState
import com.obledex.app.screens.main.NavigationItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import splitties.resources.drawable

internal class DesktopView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ScreenSwitcherView(context, attrs, defStyleAttr), KoinComponent, BlocView<DesktopState, Any> {

  private val logger: Logger = EloLogger()
  private val imageLoader: EloImageLoader by inject()
  private val colorScheme: ColorScheme by inject()
  private val watcher: ModelWatcher<DesktopState> = ModelWatcher.Builder<DesktopState>().apply {
    // The current screen may be null, as the safe call on its name shows; it is logged before
    // updateScreen receives it.
    watch(DesktopState::currentScreen, byRef()) {
      logger.debug { "updateScreen: ${it?.name}" }
      updateScreen(it)
    }
    // One navigation item drives the look of all five tabs, so every tab is redrawn on each
    // change.
    watch(DesktopState::navigationItem) { activeNavigationItem ->
      updateNavigationItem(activeNavigationItem)
    }
    watch(DesktopState::isPremium) { isPremium ->
      navigationBar?.profile?.eloPlusBadge?.isVisible = isPremium
    }
    // executePendingBindings flushes the data binding changes to the views at once instead of
    // waiting for the next frame.
    watch(DesktopState::gamesNotification) { hasNotification ->
      navigationBar?.games?.apply {
        notificationBadge.visibility = if (hasNotification) VISIBLE else GONE
        executePendingBindings()
      }
    }
    watch(DesktopState::friendsNotification) { notification ->
      navigationBar?.friends?.apply {
        // The badge shows for any positive total; a high-priority notification tints it with the
        // warning color, otherwise with the primary color.
        notificationBadge.visibility = if (notification.total > 0) VISIBLE else GONE
        notificationBadge.backgroundTintList = if (notification.hasHighPriority)
          colorScheme.warningColor2SL else colorScheme.primaryColorSL
        executePendingBindings()
      }
    }
    watch(DesktopState::groupsNotification) { notification ->
      navigationBar?.groups?.apply {
        notificationBadge.visibility = if (notification.total > 0) VISIBLE else GONE
        notificationBadge.backgroundTintList = if (notification.hasHighPriority)
          colorScheme.warningColor2SL else colorScheme.primaryColorSL
        executePendingBindings()
      }
    }
    watch(DesktopState::actorNotification) { hasNotification ->
      navigationBar?.profile?.apply {
        notificationBadge.visibility = if (hasNotification) VISIBLE else GONE
        executePendingBindings()
      }
    }
    watch(DesktopState::tournamentsNotification) { notification ->
      navigationBar?.tournaments?.apply {
        // Only a StartedTournament the actor joined counts as participating; every other
        // notification falls back to false.
        val participating = (notification as? TournamentNotification.StartedTournament)
          ?.actorJoined ?: false
        // The badge shows for everything except None, so a StartedTournament with actorJoined
        // false shows a primary-tinted badge.
        notificationBadge.visibility =
          if (notification == TournamentNotification.None) GONE else VISIBLE
        notificationBadge.backgroundTintList = if (participating)
          colorScheme.warningColor2SL else colorScheme.primaryColorSL
        executePendingBindings()
      }
    }
    // This watch extracts the whole state but fires only when the avatar URL differs between the
    // old and new state, e.g. a change from null to a custom URL.
    watch(
      extract = { it },
      predicate = { newState, oldState ->
        newState.actorUser?.avatarURL != oldState.actorUser?.avatarURL
      }
    ) { state ->
      navigationBar?.apply {
        // The icon is cleared in the loader first in both branches, so a default avatar does not
        // keep a previously loaded image.
        imageLoader.clear(profile.icon)
        if (DefaultAvatarUrls.isDefaultAvatarUrl(state.actorUser?.avatarURL)) {
          // With a default avatar the icon is drawn as a normal tab icon, using the selected or
          // unselected drawable and tint.
          updateNavigationItem(state.navigationItem)
        } else {
          // The tint is removed so the loaded avatar keeps its own colors instead of being
          // recolored like a tab icon.
          profile.icon.imageTintList = null
          imageLoader.renderAvatar(profile.icon, state.actorUser?.avatarURL)
        }
      }
    }
    watch(extract = { it.actorUser?.username }) { username ->
      navigationBar?.apply {
        // A null username falls back to the generic profile label.
        profile.label.text =
          username ?: context.resources.getString(R.string.main_navigation_bar_profile)
      }
    }
  }.build()

  var cardStackView: CardStackView? = null

  /**
   * The delegate gets the watcher, a lifecycle lookup that may give null, and an unbind hook that
   * clears the profile icon.
   */
  override var bloc: Bloc<DesktopState, Any>? by BlocDelegate(
    modelWatcher = watcher,
    lifecycleProvider = { lifecycleOwner?.lifecycle },
    onUnbind = {
      navigationBar?.apply {
        imageLoader.clear(profile.icon)
      }
    }
  )

  var navigationBar: MainNavigationBarBinding? = null
    set(value) {
      // Listeners are removed from the old binding so its views stop sending events to this view's
      // bloc.
      field?.apply {
        games.root.setOnClickListener(null)
        profile.root.setOnClickListener(null)
        friends.root.setOnClickListener(null)
        groups.root.setOnClickListener(null)
        tournaments.root.setOnClickListener(null)
      }
      field = value
      field?.apply {
        games.root.setOnClickListener {
          // The bloc is read when the tap happens, so a tap before a bloc is set is dropped.
          bloc?.add(DesktopEvent.NavigationItemClicked(NavigationItem.Games))
        }
        profile.root.setOnClickListener {
          bloc?.add(DesktopEvent.NavigationItemClicked(NavigationItem.Profile))
        }
        // Usernames are placed in this label, so it is kept to one line and cut with an ellipsis
        // at the end.
        profile.label.ellipsize = TextUtils.TruncateAt.END
        profile.label.maxLines = 1
        friends.root.setOnClickListener {
          bloc?.add(DesktopEvent.NavigationItemClicked(NavigationItem.Friends))
        }
        // Each badge gets its own BadgeDrawable instance; the border matches the base color to
        // separate the badge from what lies under it.
        friends.notificationBadge.background = BadgeDrawable().apply {
          // The 2dp border is converted to pixels and truncated; for example, density 2.75 gives
          // 5.5, stored as 5.
          borderWidth = (2f * context.resources.displayMetrics.density).toInt()
          borderColor = colorScheme.baseColor
        }
        groups.root.setOnClickListener {
          bloc?.add(DesktopEvent.NavigationItemClicked(NavigationItem.Groups))
        }
        groups.notificationBadge.background = BadgeDrawable().apply {
          borderWidth = (2f * context.resources.displayMetrics.density).toInt()
          borderColor = colorScheme.baseColor
        }
        tournaments.root.setOnClickListener {
          bloc?.add(DesktopEvent.NavigationItemClicked(NavigationItem.Tournaments))
        }
        tournaments.notificationBadge.background = BadgeDrawable().apply {
          borderWidth = (2f * context.resources.displayMetrics.density).toInt()
          borderColor = colorScheme.baseColor
        }
      }
    }

  init {
    // The cast assumes every attached or detached screen is a Screen; any other AbstractScreen
    // makes it throw. Creation events are ignored.
    setListener(
      object : Listener {
        override fun onScreenCreated(screen: AbstractScreen, controller: ViewController<Any>) {}
        override fun onScreenAttached(screen: AbstractScreen, controller: ViewController<Any>) {
          bloc?.add(NavigatorEvent.ScreenAttached(screen as Screen))
        }
        override fun onScreenDetached(screen: AbstractScreen, controller: ViewController<Any>) {
          bloc?.add(NavigatorEvent.ScreenDetached(screen as Screen))
        }
      }
    )
  }

  /**
   * A selected tab shows the filled icon, uses the content color and is fully opaque; an
   * unselected one shows the outline icon, neutral dark color and 70% opacity.
   */
  private fun updateNavigationItem(
    item: MainNavigationBarItemBinding,
    isSelected: Boolean,
    @DrawableRes icon: Int,
    @DrawableRes iconSelected: Int
  ) {
    if (isSelected) {
      item.icon.setImageDrawable(drawable(iconSelected))
      item.icon.imageTintList = colorScheme.contentColorSL
      item.label.setTextColor(colorScheme.contentColorSL)
      item.root.alpha = 1.0f
    } else {
      item.icon.setImageDrawable(drawable(icon))
      item.icon.imageTintList = colorScheme.neutralDarkColorSL
      item.label.setTextColor(colorScheme.neutralDarkColorSL)
      item.root.alpha = .7f
    }
  }

  /**
   * Nothing is drawn until a navigation bar binding exists; a null item leaves every tab
   * unselected.
   */
  private fun updateNavigationItem(item: NavigationItem?) {
    val bar = navigationBar ?: return
    updateNavigationItem(
      item = bar.games,
      isSelected = (item == NavigationItem.Games),
      icon = R.drawable.icon_dice,
      iconSelected = R.drawable.icon_dice_filled
    )
    // The profile icon is only replaced when the user has no custom avatar
    val isDefaultAvatar = DefaultAvatarUrls.isDefaultAvatarUrl(watcher.currentModel?.actorUser?.avatarURL)
    if (item == NavigationItem.Profile) {
      if (isDefaultAvatar) {
        bar.profile.icon.setImageDrawable(drawable(R.drawable.icon_profile_filled))
        bar.profile.icon.imageTintList = colorScheme.contentColorSL
      }
      // Label color and opacity follow the selection even when a custom avatar fills the icon.
      bar.profile.label.setTextColor(colorScheme.contentColorSL)
      bar.profile.root.alpha = 1.0f
    } else {
      if (isDefaultAvatar) {
        bar.profile.icon.setImageDrawable(drawable(R.drawable.icon_profile))
        bar.profile.icon.imageTintList = colorScheme.neutralDarkColorSL
      }
      bar.profile.label.setTextColor(colorScheme.neutralDarkColorSL)
      bar.profile.root.alpha = .7f
    }
    // The Friends tab uses the group icon when unselected and the friends icon when selected.
    updateNavigationItem(
      item = bar.friends,
      isSelected = (item == NavigationItem.Friends),
      icon = R.drawable.icon_group,
      iconSelected = R.drawable.icon_friends_filled
    )
    updateNavigationItem(
      item = bar.groups,
      isSelected = (item == NavigationItem.Groups),
      icon = R.drawable.icon_room,
      iconSelected = R.drawable.icon_room_filled
    )
    updateNavigationItem(
      item = bar.tournaments,
      isSelected = (item == NavigationItem.Tournaments),
      icon = R.drawable.icon_challenge,
      iconSelected = R.drawable.icon_challenge_filled
    )
  }
}
