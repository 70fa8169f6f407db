/*
 * Builds the bar under a card stack. The bar draws a notch background, and the notch shows more as
 * the stack's visibility drops. It also holds an expand/collapse toggle, an ad-free countdown, a
 * voice chat control and a match/offer counter. Each part gets its managers from Koin and collects
 * their flows inside produceState, so collection lasts only while that part is composed and each
 * value feeds the next recomposition. A change in voice chat members plays a sound through
 * playSound, which drives one MediaPlayer under the same lock the composable's disposal uses to
 * release it. waitForUp is a pointer helper that accepts a release only at the exact down
 * position.
 */
package com.obledex.app.ui.main

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.isOutOfBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.buttons.EloIconButton
import com.obledex.app.compose.ui.cardstack.WalletNotchDrawable
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.android.drawable.IconCard
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.activeMatchOffers
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.VoiceChatSettingsArgs
import com.obledex.app.core.components.navigator.navigate
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.cardstack.ui.CardStackState
import com.obledex.app.ui.assets.R
import com.obledex.app.voicechat.domain.model.ActiveVoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
fun CardStackWallet(
  cardStackState: CardStackState,
  modifier: Modifier = Modifier,
) {
  val cardCount = cardStackState.cardCount
  // The click lambda below captures this value, so a tap collapses or expands based on the state
  // read at the last recomposition.
  val isExpanded = cardStackState.isExpanded.value
  val navigator = koinInject<Navigator>()
  val colors = EloTheme.colors
  val density = LocalDensity.current
  // The drawable is rebuilt only when the theme colors change. The corner radius is converted from
  // 7.dp with the density in effect at that moment, because density is not a key.
  val drawable = remember(colors) {
    WalletNotchDrawable().apply {
      cornerRadius = with(density) { 7.dp.toPx() }
      setTintList(colors.baseColor.toArgb().toColorStateList())
    }
  }
  val painter = rememberDrawablePainter(drawable)

  // This is set on every recomposition, outside remember. For example, a visibility of 1 gives a
  // notch of 0, and a visibility of 0.25 gives 0.75.
  drawable.notchVisibility = 1f - cardStackState.visibility

  // The bar is 44dp tall and clipped to its bounds. Its children are stacked in one Box and placed
  // by alignment.
  Box(
    modifier = modifier
      .semantics {
        contentDescription = "CardStackWallet"
      }
      .fillMaxWidth()
      .height(44.dp)
      .clip(RectangleShape)
      .padding(top = 6.dp)
      .drawBehind {
        // drawBehind comes after the 6dp top padding, so the painter fills only the 38dp area
        // below that padding.
        with(painter) { draw(size) }
      },
  ) {
    // The toggle exists only while the stack holds cards, and it fades in and out.
    AnimatedVisibility(
      visible = cardCount != 0,
      modifier = Modifier
        .align(Alignment.CenterStart)
        .padding(start = 4.dp),
      enter = fadeIn(),
      exit = fadeOut(),
    ) {
      EloIconButton(
        onClick = { if (isExpanded) cardStackState.collapse() else cardStackState.expand() },
      ) {
        // An expanded stack shows icon_expand_more, and a collapsed one shows icon_expand_less.
        Icon(
          painter = painterResource(
            id = if (isExpanded) R.drawable.icon_expand_more
            else R.drawable.icon_expand_less
          ),
          contentDescription = null,
          modifier = Modifier.size(24.dp),
          tint = colors.contentColor,
        )
      }
    }

    AdFree(
      modifier = Modifier.align(Alignment.Center)
    )

    VoiceChat(
      navigator = navigator,
      modifier = Modifier
        .align(Alignment.BottomCenter)
        .padding(bottom = 2.dp),
    )

    MatchCount(
      navigator = navigator,
      modifier = Modifier
        .align(Alignment.CenterEnd)
        .padding(end = 4.dp),
    )

    // This 1dp divider is the last child, so it is drawn over the voice chat control that shares
    // the bottom edge.
    Spacer(
      modifier = Modifier
        .align(Alignment.BottomCenter)
        .fillMaxWidth()
        .height(1.dp)
        .background(color = colors.neutralColor)
    )
  }
}

@Composable
private fun MatchCount(
  navigator: Navigator,
  modifier: Modifier = Modifier,
) {
  val actorManager = koinInject<ActorManager>()
  val matchManager = koinInject<MatchManager>()
  val matchOfferManager = koinInject<MatchOfferManager>()

  // Both counts start at 0, so the button stays hidden until the combined flow first emits.
  // produceState has no keys, so the user id read below is taken once and is not re-read if the
  // actor changes.
  val counter by produceState(0 to 0) {
    val userId = actorManager.actorUser().userId

    // Only the second of each (total, mine) pair is shown: the user's startable offers and the
    // matches in which the user is active.
    val matchOffers = MatchCountFlow(matchOfferManager.activeMatchOffers(userId), userId)
      .map { (_, mine) -> mine }

    // Of each (total, active) pair, only the count of the user's active matches is kept.
    val matches = MatchListCountFlow(matchManager.activeMatches, userId)
      .map { (_, active) -> active }

    // combine emits nothing until both flows have emitted once, then emits on every change of
    // either. The pair order (matches, offers) is what counter.first and counter.second unpack
    // below.
    combine(matches, matchOffers) { matchCount, matchOfferCount ->
      matchCount to matchOfferCount
    }
      .onEach { value = it }
      .launchIn(this)
  }
  val matchOfferCount = counter.second
  val matchCount = counter.first

  // The button is shown while either count is above zero. For example, 0 matches and 2 offers
  // shows it, and 0 and 0 hides it.
  AnimatedVisibility(
    visible = matchCount > 0 || matchOfferCount > 0,
    modifier = modifier,
  ) {
    // In both branches, a tap opens the open games screen.
    EloIconButton(
      onClick = { navigator.navigate(ScreenName.OpenGames) },
    ) {
      // Offers take precedence. While any offer of the user can be started, the badge shows the
      // offer count and the match count is not shown.
      when {
        matchOfferCount > 0 -> {
          Icon(
            painter = painterResource(id = R.drawable.icon_card_filled),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = EloTheme.colors.contentColor,
          )

          CounterBadge(
            count = matchOfferCount,
            modifier = Modifier
              .align(Alignment.BottomEnd)
              .padding(end = 2.dp, bottom = 2.dp),
          )
        }

        else -> {
          // With no offers, the match count picks the icon itself instead of adding a badge.
          // During the fade-out both counts can be 0, so this call can also receive 0.
          Icon(
            painter = painterResource(id = IconCard.iconCardResId(matchCount)),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = EloTheme.colors.contentColor,
          )
        }
      }
    }
  }
}

/**
 * Shows an integer in a pill-shaped badge. The color defaults to the primary color, and VoiceChat
 * passes the online color for its member count.
 */
@Composable
private fun CounterBadge(
  count: Int,
  modifier: Modifier = Modifier,
  color: Color = EloTheme.colors.primaryColor,
) {
  // The number is formatted through the integer_label string resource, not with toString.
  Text(
    text = stringResource(id = FoundationR.string.integer_label, count),
    modifier = modifier
      .badge(color, 2.dp, EloTheme.colors.baseColor, TitleShape)
      .padding(horizontal = 6.dp, vertical = 1.dp),
    color = EloTheme.colors.baseColor,
    style = EloTheme.typography.overlineBold,
  )
}

/**
 * Plays an asset file on the given player from an IO coroutine. The steps run in the order stop if
 * playing, reset, set source, prepare, start.
 */
internal fun CoroutineScope.playSound(mediaPlayer: MediaPlayer, filename: String, context: Context) {
  // prepare blocks until the file is ready, which is why the work runs on the IO dispatcher rather
  // than the caller's.
  launch(Dispatchers.IO) {
    // One player serves every sound: the lock keeps two sounds from driving it at once, and a
    // cancelled scope (the composable has left and releases the player) plays nothing.
    synchronized(mediaPlayer) {
      // This check runs once, on entering the lock. A cancellation that arrives later does not
      // stop the remaining steps.
      if (!isActive) return@launch
      // Stop the media player if it is already playing in case the sound is still playing
      if (mediaPlayer.isPlaying) {
        // reset below runs whether or not the player was stopped, and it returns the player to the
        // idle state that setDataSource requires.
        mediaPlayer.stop()
      }

      // Reset the media player to its initial state
      mediaPlayer.reset()
      // Set the data source for the media player
      context.assets.openFd(filename).use { fileDescriptor ->
        mediaPlayer.setDataSource(
          fileDescriptor.fileDescriptor,
          fileDescriptor.startOffset,
          fileDescriptor.length,
        )
      }
      // Prepare the media player for playback
      mediaPlayer.prepare()
      // Start the playback
      mediaPlayer.start()
    }
  }
}

@Composable
private fun VoiceChat(
  navigator: Navigator,
  modifier: Modifier = Modifier,
) {
  val voiceChatRepository = koinInject<VoiceChatRepository>()
  val userManager = koinInject<UserManager>()
  // One player is kept per composition of VoiceChat and reused for every notification.
  val notificationMediaPlayer = remember { MediaPlayer() }
  // Release takes the same lock as playSound, so it waits for any setup that is already running to
  // finish.
  DisposableEffect(notificationMediaPlayer) {
    onDispose { synchronized(notificationMediaPlayer) { notificationMediaPlayer.release() } }
  }
  val context = LocalContext.current

  // The pair holds the current chat and the resolved active speaker. Collection restarts if the
  // context changes.
  val (activeVoiceChat, activeSpeakerUser) = produceState<Pair<ActiveVoiceChat?, User?>>(
    null to null,
    context,
  ) {
    // debounce passes an update only after 125ms with no newer one, so a burst of member changes
    // yields one value and one sound.
    voiceChatRepository
      .activeVoiceChat
      .debounce(125.milliseconds)
      .onEach { voiceChat ->
        // Play a notification when the members of the running voice chat change
        val previousMembers = value.first?.members.orEmpty()
        if (
          voiceChat != null &&
          previousMembers.isNotEmpty() &&
          voiceChat.members != previousMembers
        ) {
          playSound(notificationMediaPlayer, "voice/notification.mp3", context)
        }

        // If looking up the speaker fails, the result is null, and the settings button then shows
        // the group icon instead of an avatar.
        value = voiceChat to voiceChat?.activeSpeaker?.let { userId ->
          runCatching { userManager.userByUserId(userId) }
            .getOrNull()
        }
      }
      .launchIn(this)
  }.value

  // The actor counts as muted when the chat's muted list contains the actor's id. Without a chat
  // this is false.
  val isMuted = activeVoiceChat?.muted?.contains(activeVoiceChat.actorUserId) == true
  val memberCount = activeVoiceChat?.members?.size ?: 0
  val colors = EloTheme.colors
  AnimatedVisibility(
    visible = activeVoiceChat != null,
    modifier = modifier,
    enter = fadeIn(),
    exit = fadeOut(),
  ) {
    Box {
      Row(
        modifier = Modifier
          .height(34.dp)
          .background(color = colors.neutralColor, shape = TitleShape)
          .padding(horizontal = 2.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The new mute state is computed from the chat captured at click time: mute(true) when the
        // actor is not muted, mute(false) when they are.
        EloIconButton(
          onClick = { activeVoiceChat?.let { voiceChatRepository.mute(!it.muted.contains(it.actorUserId)) } },
          modifier = Modifier
            .fillMaxHeight()
            .aspectRatio(1f),
        ) {
          Box(
            modifier = Modifier
              .fillMaxHeight()
              .aspectRatio(1f)
              .shadow(2.dp, CircleShape)
              .background(color = colors.baseColor, shape = CircleShape),
            contentAlignment = Alignment.Center,
          ) {
            Icon(
              painter = painterResource(
                id = if (isMuted) R.drawable.icon_mic_off
                else R.drawable.icon_mic
              ),
              contentDescription = null,
              modifier = Modifier
                .align(Alignment.Center)
                .size(16.dp),
              tint = when {
                isMuted -> colors.warningColor2
                // Muted takes precedence over speaking. The online color shows only while the
                // actor is the active speaker and not muted.
                activeVoiceChat != null && activeVoiceChat.activeSpeaker == activeVoiceChat.actorUserId -> colors.onlineColor
                else -> colors.contentColor
              },
            )
          }
        }
        // Opens the settings for this chat's id, and does nothing while there is no chat.
        EloIconButton(
          onClick = { activeVoiceChat?.voiceChatId?.let { navigator.navigate(ScreenName.VoiceChatSettings, VoiceChatSettingsArgs(it)) } },
          modifier = Modifier
            .fillMaxHeight()
            .aspectRatio(1f),
        ) {
          Box(
            modifier = Modifier
              .fillMaxHeight()
              .aspectRatio(1f)
              .shadow(2.dp, CircleShape)
              .background(color = colors.baseColor, shape = CircleShape),
            contentAlignment = Alignment.Center,
          ) {
            // Fades between the group icon and the speaker's avatar whenever the resolved speaker
            // changes, including changes to or from null.
            Crossfade(
              targetState = activeSpeakerUser,
              modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center),
              label = "ActiveSpeaker",
            ) { speaker ->
              if (speaker == null) {
                Box(
                  modifier = Modifier.fillMaxSize(),
                  contentAlignment = Alignment.Center,
                ) {
                  Icon(
                    painter = painterResource(id = R.drawable.icon_group),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.contentColor,
                  )
                }
              } else {
                Avatar(
                  url = speaker.avatarURL,
                  modifier = Modifier.fillMaxSize(),
                )
              }
            }
          }
        }
      }

      // This badge sits at the bottom-end corner of the whole row and shows the number of members.
      CounterBadge(
        count = memberCount,
        modifier = Modifier
          .align(Alignment.BottomEnd),
        color = colors.onlineColor,
      )
    }
  }
}

@Composable
private fun AdFree(
  modifier: Modifier,
) {
  val advertisement = koinInject<Advertisement>()

  // The value starts as null, so the text stays hidden until a countdown value that has not yet
  // run out arrives.
  val adFreeRemaining = produceState<Duration?>(
    null
  ) {
    AdFreeUntilFlow(advertisement)
      .distinctUntilChanged()
      .transformLatest<Long?, Duration?> { adFreeUntil ->
        // Count down the remaining ad-free time until it has run out
        while (adFreeUntil != null) {
          // For example, an end time 90.5s ahead emits 1m 30.5s, then roughly 1m 29.5s a second
          // later, and so on until the remainder is not positive. Then null is emitted and the
          // text hides.
          val remaining = (adFreeUntil - System.currentTimeMillis()).milliseconds
          if (!remaining.isPositive()) break
          emit(remaining)
          delay(1.seconds)
        }
        emit(null)
      }
      .onEach { value = it }
      .launchIn(this)
  }.value

  AnimatedVisibility(
    visible = adFreeRemaining != null,
    modifier = modifier,
    enter = fadeIn(),
    exit = fadeOut(),
  ) {
    // inWholeMinutes truncates, so 90.5s shows 1 minute and anything under 60s shows 0. During the
    // fade-out the value is null and 0 is used. The same number is passed as both the plural
    // quantity and the format argument.
    val minutes = (adFreeRemaining?.inWholeMinutes ?: 0L).toInt()
    Text(
      text = quantityStringResource(
        LegacyR.plurals.card_stack_wallet_no_ads,
        minutes, minutes
      ),
      color = EloTheme.colors.neutralDarkColor,
      style = EloTheme.typography.caption,
    )
  }
}

/**
 * Waits on this pointer scope for the release that follows the given down. It returns that change,
 * or null once the gesture is cancelled.
 */
private suspend fun AwaitPointerEventScope.waitForUp(
  down: PointerInputChange,
  logger: Logger,
): PointerInputChange? {
  while (true) {
    val event = awaitPointerEvent(PointerEventPass.Main)
    // The message lambda is built only if the logger evaluates it.
    logger.debug { "event: ${event.changes.joinToString()}" }
    when {
      event.changes.isEmpty() || event.changes.all { it.changedToUp() } -> {
        // The first change is taken as the release.
        val up = event.changes[0]

        // Only an up at the position of the down counts
        return if (up.position == down.position) up else null
      }

      else -> {
        // Cancel as soon as a pointer is consumed, leaves the bounds or moves away from the down position.
        if (!event.changes.all { !it.isConsumed && !it.isOutOfBounds(size, extendedTouchPadding) && it.position == down.position }) {
          return null
        }
        // This returns the same event at the Final pass, after other handlers have had their Main
        // pass. Consumption by those handlers is caught here.
        val consumeCheck = awaitPointerEvent(PointerEventPass.Final)
        logger.debug { "consumeCheck: ${consumeCheck.changes.joinToString()}" }
        // The position must still equal the down position exactly, so any movement at all, even a
        // sub-pixel one, cancels.
        if (!consumeCheck.changes.all { !it.isConsumed && it.position == down.position }) {
          return null
        }
      }
    }
  }
}
