/*
 * Shows a match offer inside a game card and draws its player seats. GameCardMatchOffer gets a
 * MatchOfferViewModel and a PlayersViewModel from Koin, built from the card's view model and the
 * match context. It collects both state flows and disposes both view models when they leave the
 * composition. Once the offer has loaded, it picks the actor-invitation layout or the general
 * offer layout. MatchOfferPlayer draws one seat: an avatar, an optional quit control and the name
 * with its online status.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.utils.Disposable
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.ui.LocalGameColors
import com.obledex.app.game.gamecardv2.ui.PlayerAvatarsScope
import com.obledex.app.game.gamecardv2.ui.PlayerName
import com.obledex.app.game.gamecardv2.ui.play.playerName
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.gamecardv2.viewmodel.MatchOfferViewModel
import com.obledex.app.game.gamecardv2.viewmodel.MatchOfferViewModel.State
import com.obledex.app.game.gamecardv2.viewmodel.PlayersViewModel

import java.io.Closeable

import org.koin.compose.koinInject
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.parametersOf

@Composable
internal fun GameCardMatchOffer(
    gameCardViewModel: GameCardViewModel,
    matchContext: MatchOfferContext,
    players: List<GameCardPlayer>,
    playerAvatarsScope: PlayerAvatarsScope,
) {
    // The parameter lambda is remembered without keys, so every recomposition passes the same
    // definition, the one captured on first composition. It only calls parametersOf when Koin
    // invokes it.
    val parameters = remember<ParametersDefinition> { { parametersOf(gameCardViewModel, matchContext) } }
    val viewModel: MatchOfferViewModel = koinInject<MatchOfferViewModel>(parameters = parameters)
    // Release the scoped view model when it leaves the composition
    DisposableEffect(viewModel) {
        // A single runCatching wraps both calls, so an exception from dispose skips close and is
        // then swallowed. A view model that implements neither interface is left untouched.
        onDispose {
            runCatching {
                (viewModel as? Disposable)?.dispose()
                (viewModel as? Closeable)?.close()
            }
        }
    }
    // Delegating with by makes each new state emission recompose this function.
    val state by viewModel.state.collectAsState()
    // The seats follow the offer's players as they join or leave (the card's players until they are mapped)
    val playersViewModel = koinInject<PlayersViewModel>(parameters = remember<ParametersDefinition> { { parametersOf(matchContext) } })
    DisposableEffect(playersViewModel) { onDispose { playersViewModel.dispose() } }
    // ifEmpty means an empty mapped list, whether not yet loaded or genuinely empty, shows the
    // card's players instead.
    val seats = playersViewModel.state.collectAsState().value.players.ifEmpty { players }
    when (val loadedState = state) {
        is State.Loaded -> {
            val invitationLink = loadedState.invitationLink
            val matchOfferActor = loadedState.actor
            // The invitation layout needs both conditions. If the actor created the match but the
            // offer has a group, MatchOffer is used.
            val isActorInvitation =
                loadedState.actor.userId == matchContext.currentMatch.creatorId &&
                        loadedState.group == null
            // Keyed on viewModel, so children get the same bound reference across recompositions
            // rather than a new function object each time.
            val handleEvent = remember(viewModel) {
                viewModel::handleEvent
            }
            if (isActorInvitation)
                ActorInvitation(
                    actor = matchOfferActor,
                    matchContext = matchContext,
                    players = seats,
                    state = loadedState,
                    invitationLink = invitationLink,
                    playerAvatarsScope = playerAvatarsScope,
                    onEvent = handleEvent
                )
            else MatchOffer(
                matchContext = matchContext,
                players = seats,
                state = loadedState,
                playerAvatarsScope = playerAvatarsScope,
                onEvent = handleEvent
            )
        }
        // Nothing is drawn until the offer has loaded.
        State.Loading -> {}
    }
}

@Composable
internal fun MatchOfferPlayer(
    player: GameCardPlayer?,
    playerIndex: Int,
    playerAvatarsScope: PlayerAvatarsScope,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    avatarSize: Dp = 72.dp,
    textStyle: TextStyle = EloTheme.typography.caption.copy(fontWeight = FontWeight.Bold),
    onQuit: (() -> Unit)? = null,
) {
    val colors = LocalGameColors.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.size(avatarSize)) {
            // Only a present and enabled player gets full opacity. An empty seat, or a disabled
            // one, is drawn at 0.5.
            val alpha = if (player != null && enabled) 1f else 0.5f
            if (player != null)
                // A present player uses the overload that takes the player. An empty seat uses the
                // overload that takes only the seat index.
                playerAvatarsScope.Avatar(
                    player,
                    playerIndex,
                    Color.Unspecified,
                    alpha
                )
            else playerAvatarsScope.Avatar(
                playerIndex,
                Color.Unspecified,
                alpha
            )
            onQuit?.let {
                // At exactly the default 72 dp the icon sits in the top-end corner as is. At any
                // other size it moves 5 dp right and 5 dp up. For example, 56 dp gets the offset.
                val offset =
                    Modifier.then(
                        if (avatarSize == 72.dp) Modifier
                        else Modifier.offset(x = 5.dp, y = (-5).dp)
                    )
                // The 28 dp circle minus 7 dp padding on each side leaves 14 dp for the glyph. The
                // 2 dp ring uses the game background colour so the badge stands out from the
                // avatar. The icon has no content description.
                Icon(
                    painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_close),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .then(offset)
                        .size(28.dp)
                        .background(Color.White, CircleShape)
                        .border(2.dp, colors.background, CircleShape)
                        .padding(7.dp),
                    tint = Color.Black
                )
                // This Spacer comes after the icon and fills the whole avatar box, so a tap
                // anywhere on the avatar calls onQuit without a ripple.
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickableNoIndication(onClick = it)
                )
            }
        }
        // An empty slot shows the placeholder name.
        val playerName =
            if (player == null) stringResource(R.string.game_card_offer_username_empty)
            else playerName(player)
        // Statuses are looked up by user id. An empty seat looks up a null id.
        val onlineStatuses = LocalOnlineStatus.current.value
        PlayerName(
            name = playerName,
            onlineStatus = onlineStatuses[player?.player?.userId],
            textStyle = textStyle,
        )
    }
}
