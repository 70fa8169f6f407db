/*
 * Draws a chat card header: a back button, a dot while the actor is active in the match, the
 * avatars of players who are not in the voice chat, and a voice chat control. The header collects
 * the match flow from MatchContext to drive the dot. VoiceChat crossfades between a start button
 * and a panel that shows the active voice users with a join or settings button. Clicks get
 * EloNavigation from the Koin global context and open the start or settings screen for the match
 * id. The voice chat control appears, and the row is clickable, only once loaded and only when no
 * player is an AI.
 */
package com.obledex.app.game.chatcard.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.avatarUrl
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.StartVoiceChatArgs
import com.obledex.app.core.components.navigator.VoiceChatSettingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.game.chatcard.bloc.ChatCardEvent
import com.obledex.app.game.chatcard.model.ChatCardPlayer
import com.obledex.app.game.R
import com.obledex.app.voicechat.domain.model.VoiceChat

import org.koin.core.context.GlobalContext

/**
 * The bundled placeholder asset is used when the player is null, has no type, or avatarUrl yields
 * null, so Avatar always receives a URL.
 */
private fun playerAvatarUrl(player: ChatCardPlayer?): String =
    player?.type?.avatarUrl(player.user, player.npc) ?: "file:///android_asset/avatars/placeholder.png"

@Composable
fun ChatCardHeader(
    actor: User?,
    matchContext: MatchContext?,
    players: List<ChatCardPlayer>,
    voiceChat: VoiceChat?,
    isLoaded: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (ChatCardEvent) -> Unit = {},
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // The producer restarts when the match key changes and starts at false, so the dot stays
        // hidden until the first match emission and for a null context.
        val isActorActive by produceState(false, matchContext?.key) {
            matchContext?.match?.collect { value = it.isActive(actor?.userId) }
        }
        // Recomputed only when the players list changes, and it gates both the row click and the
        // voice chat control.
        val hasAi = remember(players) { players.any { it.type == PlayerType.AI } }
        EloIconButton(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_back),
            background = Color.Unspecified,
            tint = Color.Unspecified,
            onClick = { onEvent(ChatCardEvent.GoBack) },
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 6.dp),
            size = 40.dp,
            iconSize = 24.dp,
        )
        // The dot is drawn over the top-start corner of the back button.
        if (isActorActive) {
            Box(
                Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 20.dp, top = 4.dp)
                    .size(14.dp)
                    .background(EloTheme.colors.primaryColor, CircleShape),
            )
        }

        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .clickable(enabled = isLoaded && !hasAi) {
                    // True only when a voice chat exists and reports the actor as active, which
                    // routes to settings; a null chat or a missing actor routes to the start
                    // screen instead.
                    voiceChatButtonClicked(voiceChat?.isUserActive(actor?.userId ?: "") == true, matchContext)
                }
                .padding(top = 6.dp, end = 6.dp, bottom = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Players active in the voice chat are listed by ExistingVoiceChat instead.
            players
                .filterNot { player -> voiceChat?.users?.any { it.userId == player.user?.userId && it.state == VoiceChat.UserState.Active } == true }
                .forEachIndexed { index, player ->
                    Avatar(
                        url = playerAvatarUrl(player),
                        modifier = Modifier
                            .then(if (index > 0 && voiceChat != null) Modifier.padding(start = 4.dp) else Modifier)
                            .size(28.dp)
                            .then(if (player.type == PlayerType.Wildcard) Modifier.alpha(0.5f) else Modifier),
                    )
                }
            // This uses the same condition as the row's clickable, so the control and the row
            // click are enabled together.
            if (isLoaded && !hasAi) {
                VoiceChat(
                    user = actor,
                    chat = voiceChat,
                    context = matchContext,
                    players = players,
                    onEvent = onEvent,
                    modifier = Modifier.padding(start = 6.dp),
                )
            }
        }
    }
}

@Composable
private fun VoiceChat(
    user: User?,
    chat: VoiceChat?,
    context: MatchContext?,
    players: List<ChatCardPlayer>,
    onEvent: (ChatCardEvent) -> Unit,
    modifier: Modifier,
) {
    // Switching between null and non-null chat, or getting a new chat value, fades between the
    // start button and the existing-chat panel.
    Crossfade(targetState = chat, label = "VoiceChat") {
        if (it == null) {
            StartVoiceChat(context, modifier)
        } else {
            ExistingVoiceChat(it, user, players, context)
        }
    }
}

@Composable
private fun ExistingVoiceChat(
    chat: VoiceChat,
    user: User?,
    players: List<ChatCardPlayer>,
    context: MatchContext?,
) {
    Row(
        Modifier
            .padding(start = 4.dp)
            .background(Color.White, TitleShape),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Recomputed only when chat changes. A voice user with no matching player gets the
        // placeholder avatar, and only users in the Active state are shown.
        val (isActorInVoiceChat, avatarUrls) = remember(chat) {
            chat.isUserActive(user?.userId ?: "") to chat.users
                .filter { it.state == VoiceChat.UserState.Active }
                .map { voiceUser ->
                    playerAvatarUrl(players.firstOrNull { it.user?.userId == voiceUser.userId })
                }
        }

        // One avatar is drawn per active voice user, in the chat's user order.
        avatarUrls.forEach { url ->
            Avatar(url, Modifier.padding(start = 4.dp).size(28.dp))
        }

        // When the actor is already in the chat, the button is a 36 by 36 icon-only square that
        // opens settings. Otherwise it widens to fit the icon plus the join label and opens the
        // start screen.
        EloButton(
            onClick = { voiceChatButtonClicked(isActorInVoiceChat, context) },
            modifier = Modifier.padding(start = 4.dp).height(36.dp).then(if (isActorInVoiceChat) Modifier.width(36.dp) else Modifier),
            contentPadding = PaddingValues(0.dp),
            colors = EloButtonDefaults.buttonColors(EloTheme.colors.onlineColor, EloTheme.colors.baseColor),
        ) {
            // The left padding balances the text's end padding only when the label is shown.
            Icon(painterResource(com.obledex.app.ui.assets.R.drawable.icon_headphones), null, Modifier.then(if (!isActorInVoiceChat) Modifier.padding(start = 12.dp) else Modifier))
            if (!isActorInVoiceChat) Text(stringResource(R.string.chat_card_join_voice_chat), Modifier.padding(start = 4.dp, end = 12.dp))
        }
    }
}

/**
 * This is shared by the header row click and the join or settings button.
 */
private fun voiceChatButtonClicked(isActorInVoiceChat: Boolean, matchContext: MatchContext?) {
    // If Koin has not been started or the lookup returns null, the click does nothing.
    val navigation = GlobalContext.getOrNull()?.get<EloNavigation>() ?: return
    // A null context still navigates, passing an empty match id in the args.
    val matchId = matchContext?.matchId ?: ""
    if (isActorInVoiceChat) {
        navigation.navigate(ScreenName.VoiceChatSettings, VoiceChatSettingsArgs(matchId))
    } else {
        navigation.navigate(ScreenName.StartVoiceChat, StartVoiceChatArgs(matchId))
    }
}

@Composable
private fun StartVoiceChat(context: MatchContext?, modifier: Modifier) {
    // Unlike voiceChatButtonClicked, this does nothing when the context or its matchId is null, so
    // no empty id is ever passed from here.
    EloButton(
        onClick = { context?.matchId?.let { GlobalContext.getOrNull()?.get<EloNavigation>()?.navigate(ScreenName.StartVoiceChat, StartVoiceChatArgs(it)) } },
        modifier = modifier.height(36.dp),
        colors = EloButtonDefaults.whiteButtonColors(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 14 dp icon sits left of the start label within the 36 dp button height.
            Icon(painterResource(com.obledex.app.ui.assets.R.drawable.icon_headphones), null, Modifier.padding(end = 4.dp).size(14.dp))
            Text(stringResource(R.string.chat_card_start_voice_chat))
        }
    }
}
