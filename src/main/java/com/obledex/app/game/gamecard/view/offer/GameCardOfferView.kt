package com.obledex.app.game.gamecard.view.offer

import android.content.Context
import android.view.MotionEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.ActionSheetItem
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState

class GameCardOfferView(context: Context) : AbstractBlocComposeView<GameCardState, Any>(context) {
    private val logger: Logger = EloLogger()
    internal var marker: Marker? = null

    // Touches inside the top 30dp strip are not handled here and pass through.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Both bounds are inclusive, so a touch exactly on the edge of the strip still passes
        // through. For example, at density 3.0 the strip ends at y = 90px. Returning false for
        // ACTION_DOWN means this view receives none of the rest of that gesture.
        return if (ev.x >= 0 && ev.x <= width && ev.y >= 0 &&
            ev.y <= context.resources.displayMetrics.density * 30f
        ) {
            false
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    @Composable
    override fun Content(state: GameCardState) {
        EloTheme {
            // Colors are rebuilt only when matchContext.key changes. A new textColor that arrives
            // under the same key keeps the old colors.
            val gameColors = remember(state.matchContext.key) {
                logger.debug(marker = marker) { "updating game colors" }
                GameColors(Color(state.matchContext.gamePackage.textColor))
            }

            // Providing LocalContentColor as well makes Text and icons below default to the game's
            // text color without passing it explicitly.
            CompositionLocalProvider(
                LocalGameColors provides gameColors,
                LocalContentColor provides gameColors.content,
            ) {
                // Any state other than Loading or Offer renders nothing inside the themed
                // provider.
                if (state is GameCardState.Loading) {
                    Loading(color = LocalGameColors.current.content)
                } else if (state is GameCardState.Offer) {
                    // The match creator is the actor and gets the start and more controls.
                    // Everyone else gets the waiting notice and the leave button.
                    val isActor =
                        state.actorUser.userId == state.matchContext.currentMatch.creatorId

                    Column(
                        modifier = Modifier
                            .padding(top = 48.dp, bottom = if (isActor) 20.dp else 0.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        MatchOfferInfo(Modifier.padding(horizontal = 15.dp).fillMaxWidth()) {
                            // An invitation link takes precedence over a group. When both are
                            // null, MatchOfferInfo receives empty content.
                            if (state.invitationLink != null) {
                                MatchOfferInvitationLinkInfo(
                                    isActor,
                                    state.isStartable,
                                    state.invitationLink
                                )
                            } else if (state.group != null) {
                                MatchOfferGroupInfo(
                                    isActor,
                                    state.isStartable,
                                    state.group!!
                                )
                            }
                        }

                        Players(
                            state.actorUser,
                            state.players,
                            state.matchContext.maxPlayerCount,
                            state.onlineStatus,
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .weight(1f)
                        )

                        MatchOfferMaxRounds(
                            isActor,
                            state.maxRounds,
                            onEvent,
                            modifier = Modifier.padding(bottom = 15.dp)
                        )

                        if (isActor) {
                            GameCardOfferActionActor(state)
                        } else {
                            GameCardOfferActionParticipant(state)
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun GameCardOfferActionParticipant(state: GameCardState.Offer) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            EloSurface(
                Modifier
                    .padding(horizontal = 15.dp)
                    .fillMaxWidth(),
                RoundedCornerShape(12.dp),
                Color.Black.copy(alpha = .4f),
                Color.White,
                elevation = 0.dp,
            ) {
                Text(
                    stringResource(
                        R.string.game_card_offer_wait_for_match_starting,
                        state.creator?.username ?: stringResource(
                            R.string.default_username_unknown
                        )
                    ),
                    modifier = Modifier
                        .padding(15.dp)
                        .align(Alignment.Center),
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption,
                )
            }

            EloTextButton(
                { onEvent(GameCardEvent.CloseMatch) },
                placeholder = stringResource(
                    R.string.game_card_offer_dont_participate
                ),
                textColor = Color(state.matchContext.gamePackage.journeyHighlightColor),
                modifier = Modifier.padding(vertical = 6.dp),
                style = EloTheme.typography.caption,
                isLoading = state.isStarting,
            )
        }
    }

    @Composable
    fun GameCardOfferActionActor(state: GameCardState.Offer) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val color = EloButtonDefaults.whiteButtonColors()
            val onShowActionSheet = showActionSheet { show ->
                ActionSheetItem(
                    R.drawable.icon_close,
                    R.string.game_card_offer_close_waiting_room,
                    {
                        // The sheet is hidden before CloseMatch is sent, so it does not stay open
                        // while the close is handled.
                        show.value = false
                        onEvent(GameCardEvent.CloseMatch)
                    },
                )
            }

            // This weighted box and the weighted Spacer after the button split the leftover row
            // width equally. That keeps the start button centered, with the more button placed
            // directly to its left.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 24.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                EloIconButton(
                    painter = painterResource(id = R.drawable.icon_more),
                    onClick = { onShowActionSheet.value = true },
                    colors = color,
                )
            }

            EloButton(
                stringResource(R.string.game_card_offer_start_match),
                {
                    // With no bloc attached, the tap does nothing.
                    bloc?.add(GameCardEvent.StartMatchOffer)
                },
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 0.dp),
                isClickable = state.isStartable,
                isLoading = state.isStarting,
                colors = color
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
