/*
 * Renders the match-offer body of a game card: a game package stripe, a headline, and then either
 * a join-failed view or a joinable seat grid with a control bar that depends on the actor's role.
 * MatchOffer picks the headline from the loaded state's group and max rounds, then crossfades on
 * state.joinFailed between JoinFailed and Joinable. Joinable draws one seat per
 * gamePackage.maxPlayerCount, previews a not-yet-joined actor in the next free seat, and
 * crossfades between ActorCreator, ActorJoined and ActorNotJoined. User actions leave through
 * onEvent as MatchOfferViewModel events. ActorCreator keeps its own flags for its dialogs and the
 * chosen rounds, and the Rounds overloads build the radio rows for its max-rounds dialog.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuDefaults
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuTextItem
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.ui.GameCardCrossfade
import com.obledex.app.game.gamecardv2.ui.GameCardDefaults
import com.obledex.app.game.gamecardv2.ui.LocalGameColors
import com.obledex.app.game.gamecardv2.ui.PlayerAvatarsScope
import com.obledex.app.game.gamecardv2.ui.play.playerName
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.MatchOfferViewModel
import com.obledex.app.game.gamecardv2.viewmodel.MatchOfferViewModel.Event
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer

/**
 * Entry point for a loaded offer; players holds the match's current seats in order, and the actor
 * is read from state rather than assumed to be among them.
 */
@Composable
fun MatchOffer(
    matchContext: MatchOfferContext,
    players: List<GameCardPlayer>,
    state: MatchOfferViewModel.State.Loaded,
    playerAvatarsScope: PlayerAvatarsScope,
    onEvent: (MatchOfferViewModel.Event) -> Unit,
) {
    // Decides two things further down: which seats get a quit or remove action, and whether the
    // creator control bar is shown.
    val actorIsCreator = matchContext.creatorId == state.actor.userId
    val group = state.group

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GamePackageStripe(
            gamePackage = matchContext.gamePackage,
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp),
        )
        // Headline choice: with no group the actor was invited directly; with a group but no max
        // rounds the room headline is used; otherwise the plural form is used. maxRounds is passed
        // twice, first as the quantity that selects the plural form and then as a format argument,
        // so maxRounds = 3 picks the form for 3 and also prints 3.
        val text = if (group == null) {
            stringResource(
                R.string.game_card_offer_actor_was_invited_headline,
                matchContext.gamePackage.name,
            )
        } else {
            val maxRounds = state.maxRounds
            if (maxRounds == null) {
                stringResource(
                    R.string.game_card_offer_room_match_offer_headline,
                    matchContext.gamePackage.name,
                    group.name.orEmpty(),
                )
            } else {
                quantityStringResource(
                    R.plurals.game_card_offer_room_match_offer_headline_rounds,
                    maxRounds,
                    maxRounds,
                    matchContext.gamePackage.name,
                    group.name.orEmpty(),
                )
            }
        }
        Text(
            text = text,
            modifier = Modifier
                .padding(start = 30.dp, top = 30.dp, end = 30.dp),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.body2,
        )

        // Keyed on joinFailed, so the switch between the failure view and the seat grid is
        // animated rather than swapped instantly.
        GameCardCrossfade(
            targetState = state.joinFailed,
            label = "Join",
        ) { joinFailed ->
            if (joinFailed) {
                JoinFailed(
                    state = state,
                    players = players,
                    playerAvatarsScope = playerAvatarsScope,
                    onEvent = onEvent,
                )
            } else {
                Joinable(
                    context = matchContext,
                    state = state,
                    players = players,
                    isCreator = actorIsCreator,
                    playerAvatarsScope = playerAvatarsScope,
                    onEvent = onEvent,
                )
            }
        }
    }
}

/**
 * Shows only the actor, centered, with a failure headline and subline, and a single button that
 * closes the match.
 */
@Composable
private fun JoinFailed(
    state: MatchOfferViewModel.State.Loaded,
    players: List<GameCardPlayer>,
    playerAvatarsScope: PlayerAvatarsScope,
    onEvent: (MatchOfferViewModel.Event) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Built from state.actor because the actor may not appear in players after a failed join.
        val actor = rememberActorPlayer(state.actor)
        // Paired with the weighted spacer below the sublines; the two split the leftover height
        // equally, which centers the avatar and text vertically.
        Spacer(modifier = Modifier.weight(1f))
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // If the actor is not in players, the index falls back to players.size, one past the
            // last existing seat.
            val actorIndex = players.indexOfFirstOrNull { player ->
                player.player.userId == state.actor.userId
            }
            MatchOfferPlayer(
                player = actor,
                playerIndex = actorIndex ?: players.size,
                playerAvatarsScope = playerAvatarsScope,
            )
        }
        Text(
            text = stringResource(R.string.game_card_offer_join_failed_headline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 30.dp),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1,
        )
        Text(
            text = stringResource(R.string.game_card_offer_join_failed_subline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            textAlign = TextAlign.Center,
            style = EloTheme.typography.body2,
        )
        Spacer(modifier = Modifier.weight(1f))
        // While state.isStarting is true the indicator takes over for the close button.
        BusyIndicator(
            busy = state.isStarting,
            color = LocalGameColors.current.content,
        ) {
            EloButton(
                text = stringResource(R.string.game_card_offer_join_failed_button),
                onClick = remember(onEvent) { { onEvent(Event.CloseMatch) } },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 15.dp),
                colors = EloButtonDefaults.whiteButtonColors(),
            )
        }
    }
}

/**
 * Wraps the actor User as a UserPlayer with index -1; the seat index actually shown is passed to
 * MatchOfferPlayer separately by each caller.
 */
@Composable
private fun rememberActorPlayer(actor: User): GameCardPlayer {
    // Keyed on actor so recompositions return the same instance.
    return remember(actor) {
        UserPlayer(
            index = -1,
            player = PlayerInput.user(actor.userId),
            user = actor,
        )
    }
}

/**
 * Lays out the seat grid between two weighted spacers and puts the role-specific control bar in a
 * fixed-height box at the bottom.
 */
@Composable
private fun Joinable(
    context: MatchOfferContext,
    state: MatchOfferViewModel.State.Loaded,
    players: List<GameCardPlayer>,
    isCreator: Boolean,
    playerAvatarsScope: PlayerAvatarsScope,
    onEvent: (MatchOfferViewModel.Event) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.weight(1f))

        // Each seat is 72dp wide and 216dp is three seats, so the width fits exactly three seats
        // with two gaps plus 12dp of slack; a fourth seat would need 60dp more plus another gap.
        // With maxPlayerCount = 5 this gives a row of three and a centered row of two.
        FlowRow(
            modifier = Modifier
                .width(216.dp + MatchOfferDefaults.PlayerSpacing * 2 + 12.dp),
            horizontalArrangement = Arrangement.spacedBy(
                space = MatchOfferDefaults.PlayerSpacing,
                alignment = Alignment.CenterHorizontally,
            ),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {

            val actor = rememberActorPlayer(state.actor)
            // Iterates over every seat the package allows, not just occupied ones, so seats past
            // the end of players are drawn with a null player as empty slots.
            for (playerIndex in 0 until context.gamePackage.maxPlayerCount) {
                // A non-creator who has not joined is previewed in the seat right after the
                // match's current players. For example, with 2 match players the actor appears in
                // seat 2 and has no click action, because the quit branch below needs actorJoined.
                val player = if (!state.actorJoined && !isCreator && playerIndex == state.match.players.size) {
                    actor
                } else {
                    players.getOrNull(playerIndex)
                }
                // Null for empty seats, so an empty seat is never treated as the actor and never
                // gets a remove action.
                val playerId = player?.player?.userId
                val isActor = playerId == state.actor.userId
                // A joined non-creator may leave from their own seat, which sends CloseMatch. The
                // creator may remove any other occupied seat. Every other seat, including the
                // creator's own, gets no action. Example: the creator with 2 players in a 4-seat
                // package sees seat 1 removable and seats 2 and 3 empty.
                val onClick: (() -> Unit)? = when {
                    isActor && !isCreator && state.actorJoined -> remember(onEvent) { { onEvent(Event.CloseMatch) } }
                    isCreator && !isActor && playerId != null -> remember(onEvent, playerId) {
                        { onEvent(Event.RemovePlayer(playerId)) }
                    }
                    else -> null
                }
                MatchOfferPlayer(
                    player = player,
                    playerIndex = playerIndex,
                    playerAvatarsScope = playerAvatarsScope,
                    modifier = Modifier.width(72.dp),
                    textStyle = EloTheme.typography.caption.copy(fontWeight = FontWeight.Bold),
                    onQuit = onClick,
                )
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        // The fixed 80dp height with bottom alignment keeps the spacers around the grid from
        // resizing when the crossfade switches between control bars of different heights.
        Box(
            modifier = Modifier.height(80.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // 0: actor created the match, 1: actor joined, 2: actor has not joined yet
            val actorState = if (isCreator) {
                0
            } else if (state.actorJoined) {
                1
            } else {
                2
            }
            GameCardCrossfade(
                targetState = actorState,
                label = "Selector",
            ) { index ->
                when (index) {
                    0 -> ActorCreator(
                        state = state,
                        modifier = Modifier
                            .padding(bottom = 15.dp),
                        onEvent = onEvent,
                    )

                    1 -> ActorJoined(
                        players = players,
                        context = context,
                        isStarting = state.isStarting,
                    )

                    else -> ActorNotJoined(
                        state = state,
                        onEvent = onEvent,
                    )
                }
            }
        }
    }
}

/**
 * Base radio row for one rounds option; the row and the radio button run the same onClick, so
 * tapping either selects the option.
 */
@Composable
private fun Rounds(
    rounds: Int?,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    val colors = RadioButtonDefaults.colors(
        selectedColor = EloTheme.colors.contentColor,
        unselectedColor = EloTheme.colors.neutralDarkColor,
        disabledColor = EloTheme.colors.neutralDarkColor.copy(alpha = 0.3f),
    )
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier,
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = colors,
        )
        // A null rounds value means unlimited and is shown as the infinity sign with the unlimited
        // label; otherwise the number is followed by the plural word, so rounds = 3 prints "3 "
        // plus the form chosen for quantity 3.
        Text(
            text = (rounds?.toString() ?: "\u221E") + " " + if (rounds == null) {
                stringResource(R.string.game_card_offer_unlimited_matches)
            } else {
                quantityStringResource(
                    R.plurals.game_card_offer_matches,
                    rounds,
                )
            },
        )
    }
}

/**
 * Variant driven by plain Int? values: an option is selected when it equals maxRounds, so a null
 * option is selected when maxRounds is null. A click reports the value and then hides the
 * surrounding menu through show.
 */
@Composable
private fun Rounds(
    rounds: Int?,
    maxRounds: Int?,
    show: MutableState<Boolean>,
    modifier: Modifier = Modifier,
    onClick: (Int?) -> Unit
) {
    val selected = rounds == maxRounds
    val onRoundsClick = remember(rounds, onClick, show) {
        {
            onClick(rounds)
            show.value = false
        }
    }
    Rounds(rounds, modifier, selected, onClick = onRoundsClick)
}

/**
 * Variant used by the creator dialog: it writes the tapped MaxRounds into the shared state and is
 * selected when it equals state.value. An unlimited option is passed to the base row as a null
 * value.
 */
@Composable
private fun Rounds(
    rounds: MaxRounds,
    state: MutableState<MaxRounds?>,
    modifier: Modifier = Modifier,
) {
    val roundsValue = (rounds as? MaxRounds.Limited)?.value
    val selected = rounds == state.value
    val onClick = remember(rounds, state) {
        { state.value = rounds }
    }
    Rounds(roundsValue, modifier, selected, onClick = onClick)
}

/**
 * Creator controls: an options button opening an action sheet, and a start button. Both can open
 * the max-rounds dialog, and startMatch records which path opened it, so the dialog's OK knows
 * whether to start the match or only update rounds.
 */
@Composable
private fun ActorCreator(
    state: MatchOfferViewModel.State.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (MatchOfferViewModel.Event) -> Unit,
) {
    val buttonColors = EloButtonDefaults.whiteButtonColors()
    // Set only by the two paths that open the dialog, right before each sets action.value: true
    // from the start button, false from the options sheet.
    val startMatch = remember { mutableStateOf(false) }
    // Null until the user taps an option, and the OK button stays disabled until then. It is not
    // reset when the dialog closes, so a later opening shows the previous choice.
    val updateRounds = remember { mutableStateOf<MaxRounds?>(null) }
    // Setting action.value to true shows this dialog, and both of its buttons close it by setting
    // dialog.value to false.
    val action = showDialog { dialog ->
        Column(
            modifier = Modifier.padding(vertical = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.game_card_offer_max_rounds_headline),
                modifier = Modifier
                    .padding(DropdownMenuDefaults.itemContentPadding),
                style = EloTheme.typography.subtitle1,
            )
            // Five fixed options share updateRounds, so picking one deselects the others through
            // the equality check in the MaxRounds variant.
            Rounds(MaxRounds.Limited(1), updateRounds)
            Rounds(MaxRounds.Limited(3), updateRounds)
            Rounds(MaxRounds.Limited(5), updateRounds)
            Rounds(MaxRounds.Limited(10), updateRounds)
            Rounds(MaxRounds.Unlimited, updateRounds)
            Row(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(end = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                EloTextButton(
                    onClick = remember(dialog) {
                        { dialog.value = false }
                    },
                    text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_cancel),
                    color = EloTheme.colors.contentColor,
                )
                EloTextButton(
                    onClick = remember(onEvent, dialog) {
                        {
                            // Converts the selection to the event's nullable Int: Limited(5)
                            // becomes 5, and Unlimited becomes null.
                            val rounds = (updateRounds.value as? MaxRounds.Limited)?.value
                            val event = if (startMatch.value) {
                                Event.StartMatchOffer(rounds)
                            } else {
                                Event.UpdateMatchOfferMaxRounds(rounds)
                            }
                            onEvent(event)
                            dialog.value = false
                        }
                    },
                    text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier
                        .padding(start = 12.dp),
                    enabled = updateRounds.value != null,
                )
            }
        }
    }
    // Options sheet with two items: choose the number of rounds, or close the waiting room.
    val optionsDialog = showActionSheet { dialog ->
        Text(
            text = stringResource(R.string.game_card_results_more_headline),
            modifier = Modifier
                .padding(DropdownMenuDefaults.itemContentPadding),
            style = EloTheme.typography.subtitle1,
        )
        DropdownMenuTextItem(
            text = stringResource(R.string.game_card_offer_choose_number_of_rounds),
            icon = com.obledex.app.ui.assets.R.drawable.icon_card,
            modifier = modifier,
            onClick = remember(action, dialog) {
                {
                    dialog.value = false
                    startMatch.value = false
                    action.value = true
                }
            },
        )
        DropdownMenuTextItem(
            text = stringResource(R.string.game_card_offer_close_waiting_room),
            icon = com.obledex.app.ui.assets.R.drawable.icon_close,
            modifier = modifier,
            onClick = remember(onEvent, dialog) { {
                onEvent(Event.CloseMatch)
                dialog.value = false
            } },
        )
    }
    // While starting, the busy indicator covers both the options and start buttons.
    BusyIndicator(
        busy = state.isStarting,
        modifier = modifier,
        color = Color.White,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EloIconButton(
                painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_more),
                onClick = remember(optionsDialog) { { optionsDialog.value = true } },
                colors = buttonColors,
                modifier = Modifier
                    .padding(start = 30.dp),
            )
            // If rounds were already updated, the match starts at once with state.maxRounds.
            // Otherwise the dialog opens in start mode, so a creator who never chose rounds must
            // pick them before starting. The lambda is remembered on state so it reads the current
            // updatedMaxRounds.
            EloButton(
                text = stringResource(R.string.game_card_offer_start_match),
                onClick = remember(state, onEvent, action) {
                    {
                        if (state.updatedMaxRounds) {
                            onEvent(Event.StartMatchOffer(state.maxRounds))
                        } else {
                            startMatch.value = true
                            action.value = true
                        }
                    }
                },
                enabled = state.isStartable,
                colors = buttonColors,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 20.dp, end = 86.dp),
            )
        }
    }
}

/**
 * Shown to a joined non-creator: a translucent banner saying they are waiting for the creator to
 * start.
 */
@Composable
private fun ActorJoined(
    players: List<GameCardPlayer>,
    context: MatchOfferContext,
    isStarting: Boolean,
) {
    val creator = remember(players) {
        // first throws if no player has the creator's id, so the creator must be present in
        // players whenever this branch is shown.
        players.first { it.player.userId == context.creatorId }
    }
    BusyIndicator(
        busy = isStarting,
        color = Color.White,
    ) {
        Text(
            text = stringResource(
                R.string.game_card_offer_wait_for_match_starting,
                playerName(creator)
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 20.dp)
                .background(
                    Color.Black.copy(alpha = 0.4f),
                    RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 12.dp, vertical = 20.dp),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption,
        )
    }
}

/**
 * Shown to an actor who has not joined yet: a close button that sends CloseMatch and a join button
 * showing state.cost that sends AcceptMatchOffer.
 */
@Composable
private fun ActorNotJoined(
    state: MatchOfferViewModel.State.Loaded,
    onEvent: (MatchOfferViewModel.Event) -> Unit,
) {
    BusyIndicator(
        busy = state.isStarting,
        color = Color.White,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = remember(onEvent) { { onEvent(Event.CloseMatch) } },
                modifier = Modifier
                    .padding(start = 30.dp),
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = null,
                )
            }
            // Half of the difference between the minimum touch target width and 36dp,
            // used to shift the button's start and end padding
            val buttonWidthOffset = (LocalViewConfiguration.current.minimumTouchTargetSize.width - 36.dp) * 0.5f
            ButtonWithCost(
                text = {
                    Text(text = stringResource(R.string.game_card_introduction_join_game))
                },
                colors = GameCardDefaults.buttonWithPriceColors(),
                cost = state.cost,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 20.dp - buttonWidthOffset, end = 30.dp + buttonWidthOffset),
                onClick = remember(onEvent) { { onEvent(Event.AcceptMatchOffer) } },
            )
        }
    }
}
