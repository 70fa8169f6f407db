/*
 * Renders the action row at the bottom of a game card's results view. It picks exactly one layout
 * from GameCardState.Results: a loading indicator, training buttons, a temporary-bookmark prompt,
 * a close button, a bookmark-limited continue pair, a labelled continue button with a "more" icon,
 * or, after the last round of a series, a back-to-room button with a caption. Every click becomes
 * one or more GameCardEvent values passed to the caller's onEvent. Some clicks first open a dialog
 * or bottom sheet, resolved from the Koin root scope, and forward the user's choice as events.
 * These helpers do nothing when no global Koin context exists, because getOrNull starts the
 * null-safe chain.
 */
package com.obledex.app.game.gamecard.view.results

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButtonColors
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardPlayer
import org.koin.core.context.GlobalContext

/**
 * Shared by every fixed-size button and by the row's minimum height, so the row keeps at least one
 * button's height whichever branch is shown.
 */
private val buttonHeight = 44.dp
private val buttonWidth = 190.dp

/**
 * Resolves EloNavigation from the Koin root scope only when called, at click time. With no global
 * Koin context the ?. chain ends early and the call is a no-op.
 */
private fun navigate(screenName: ScreenName, args: Any? = null) {
    GlobalContext.getOrNull()
        ?.scopeRegistry
        ?.rootScope
        ?.get<EloNavigation>()
        ?.navigate(screenName, args)
}

@Composable
fun ResultsButtons(state: GameCardState.Results, onEvent: (GameCardEvent) -> Unit, modifier: Modifier) {

    // Every button in the row uses this one set of white colours.
    val buttonColors = EloButtonDefaults.whiteButtonColors()

    // The actor's bookmark for this game. It is null when the user has no bookmark list or no
    // entry matches gameId.
    val gameBookmark =
        state.actorUser.gameBookmarks?.firstOrNull { it.packageId == state.matchContext.gameId }

    val match = state.matchContext.currentMatch
    val maxRounds = match.maxRounds
    // The beta flag holds for Beta groups and for the "tictactoe" game id. When set, the
    // temporary-bookmark branch and the can't-create branch are skipped.
    val beta = state.group?.type == GroupType.Beta || state.matchContext.gameId == "tictactoe"

    Row(
        modifier = modifier.defaultMinSize(minHeight = buttonHeight),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The branches are checked in order and the first match wins, so a pending match creation
        // hides every other layout.
        if (state.isCreatingMatch) {
            Box(modifier = Modifier.height(buttonHeight), contentAlignment = Alignment.Center) {
                LoadingIndicator(color = Color.White)
            }
        } else if (maxRounds == null || match.round != maxRounds) {
            // Any AI player selects the training layout before bookmark or revenge state is
            // checked.
            if(state.players.any { it.type == PlayerType.AI }) {
                Training(state.canCreateMatch, buttonColors, onEvent)
            } else if (
                !beta
                && gameBookmark?.type == GameBookmarkType.Temporary
                && state.players.none { it.quit || it.isTimeout }
                && state.players.size == 2
            ) {
                TemporaryBookmark(state, onEvent, buttonColors, gameBookmark)
            } else if (
                (state.revengeMatch == null && (state.isSurrendered || state.revengePlayers == null || state.matchStartable == MatchStartable.NotEnoughPlayers))
                || state.matchStartable is MatchStartable.InvalidOpponent
                || state.matchStartable is MatchStartable.GameEnded
                || state.matchStartable is MatchStartable.GameNotExistent
            ) {
                EloButton(
                    text = stringResource(R.string.game_card_results_close_match),
                    onClick = { onEvent(GameCardEvent.CloseMatch) },
                    colors = buttonColors,
                    modifier = Modifier.size(width = buttonWidth, height = buttonHeight)
                )
            } else if(!beta && !state.canCreateMatch && state.players.size == 2) {
                CantCreateMatch(state, onEvent, buttonColors)
            } else {
                // The label comes from the round. With maxRounds 5, round 3 passes 3 < 4 and shows
                // "match 4 of 5". Round 4 fails that test and shows the last-match text. Without a
                // cap, revengeMatch chooses between continue and accept revenge. Every case here
                // yields an AnnotatedString.
                val label: Any = when {
                    maxRounds != null && match.round < maxRounds - 1 -> {
                        val baseLabel =
                            stringResource(R.string.game_card_results_to_match_of, match.round + 1, maxRounds)
                        createButtonLabel(baseLabel, state)
                    }

                    maxRounds != null -> {
                        val baseLabel = stringResource(R.string.game_card_results_to_last_match)
                        createButtonLabel(baseLabel, state)
                    }

                    state.revengeMatch == null -> {
                        val baseLabel = stringResource(R.string.game_card_results_continue_match)
                        createButtonLabel(baseLabel, state)
                    }

                    else -> {
                        val baseLabel = stringResource(R.string.game_card_results_accept_revenge)
                        createButtonLabel(baseLabel, state)
                    }
                }

                // Whatever the label says, the main button only sends ContinueMatch with default
                // arguments.
                ResultButtonWithMore(label, state, onEvent, buttonColors) {
                    onEvent(GameCardEvent.ContinueMatch())
                }
            }
        } else {
            // A capped series has reached its last round. The column sits at the bottom of the
            // row.
            Column(
                modifier = Modifier.align(Alignment.Bottom),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The back-to-room button needs both a groupKey and a loaded group. It dismisses
                // the card before navigating to the group chat keyed by groupKey.
                if (match.groupKey != null && state.group != null) {
                    EloButton(
                        text = stringResource(R.string.game_card_results_back_to_room),
                        onClick = {
                            onEvent(GameCardEvent.DismissCard)
                            navigate(ScreenName.GroupChat, match.groupKey)
                        },
                        colors = buttonColors,
                        modifier = Modifier.size(width = buttonWidth, height = buttonHeight)
                    )
                }

                // The caption is formatted with maxRounds twice. Its top padding depends on
                // groupKey alone, not on whether the button above was drawn.
                Text(
                    text = stringResource(
                        R.string.game_card_results_last_match_of_streak,
                        maxRounds,
                        maxRounds
                    ),
                    color = Color.White,
                    style = EloTheme.typography.caption,
                    modifier = Modifier.padding(top = if (match.groupKey != null) 6.dp else 0.dp)
                )
            }
        }
    }
}

/**
 * Adds a second, overline-styled line naming inactive players. It does so only when there are more
 * than two players, the active ones still meet the package's minPlayerCount, and at least one
 * player is inactive. Example: four players, minimum 2, one quit gives "base\nwithout <name>".
 * Two-player matches always get the plain label.
 */
@Composable
private fun createButtonLabel(baseLabel: String, state: GameCardState.Results): AnnotatedString {
    val players = state.players
    val minPlayerCount = state.matchContext.gamePackage.minPlayerCount

    val activePlayersCount = players.count { !it.isInactive }
    val inactivePlayers = players.filter { it.isInactive }

    return if ( players.size>2 && activePlayersCount >= minPlayerCount && inactivePlayers.isNotEmpty()) {
        buildAnnotatedString {
            append(baseLabel)
            append("\n")
            withStyle(style = EloTheme.typography.overline.toSpanStyle()) {
                append(
                    stringResource(
                        R.string.game_card_results_without_players,
                        inactivePlayers.joinToString { it.username }
                    )
                )
            }
        }
    } else {
        AnnotatedString(baseLabel)
    }
}

// A player counts as inactive once they quit or left the match with a quit reason
private val GameCardPlayer.isInactive: Boolean
    get() = quit || (player as? Player)?.quitReason != null

/**
 * Shows continue (or accept revenge) next to a change-game button. Continue goes straight through
 * for a pending revenge match or a premium user. Otherwise a full bookmark list sends
 * ReplaceGameBookmark without continuing. Below the limit, the unsafe-game dialog opens: No does
 * nothing, PlayOn stores a Default bookmark, and AskAgainLater stores a Temporary one. Both of
 * those send the bookmark update before ContinueMatch.
 */
@Composable
private fun CantCreateMatch(
    state: GameCardState.Results,
    sendEvent: (GameCardEvent) -> Unit,
    colors: EloButtonColors
) {
    val context = LocalContext.current

    EloButton(
        text = stringResource(
            if (state.revengeMatch == null)
                R.string.game_card_results_continue_match
            else
                R.string.game_card_results_accept_revenge
        ),
        onClick = {
                if(state.revengeMatch != null || state.actorUser.premium) {
                    sendEvent(GameCardEvent.ContinueMatch())
                }else {
                    val gameBookmark = state.actorUser.gameBookmarks
                        ?.firstOrNull { it.packageId == state.matchContext.gameId }
                    // A missing bookmark list counts as zero, so such a user reaches the dialog
                    // unless maxBookmarkCount is zero or less.
                    val gameBookmarksCount = state.actorUser.gameBookmarks?.size ?: 0

                    if(gameBookmarksCount >= state.actorUser.maxBookmarkCount) {
                        sendEvent(GameCardEvent.ReplaceGameBookmark)
                    } else {
                        showUnsafeGameRequestDialog(
                            context = context,
                            state = state,
                            bookmark = gameBookmark,
                            onNo = {},
                            onPlayOn = {
                                sendEvent(GameCardEvent.UpdateGameBookmark(GameBookmarkType.Default))
                                sendEvent(GameCardEvent.ContinueMatch())
                            },
                            onAskAgainLater = {
                                sendEvent(GameCardEvent.UpdateGameBookmark(GameBookmarkType.Temporary))
                                sendEvent(GameCardEvent.ContinueMatch())
                            }
                        )
                    }
                }},

        colors = colors,
        modifier = Modifier.height(height = buttonHeight)
    )
    // Sits 12dp to the right of the continue button and only sends ChangeGame.
    EloButton(
        text = stringResource(R.string.game_card_results_change_game),
        onClick = { sendEvent(GameCardEvent.ChangeGame) },
        colors = colors,
        modifier = Modifier
            .height(height = buttonHeight)
            .padding(start = 12.dp)
    )
}

/**
 * When a match can be created, it offers to continue training or to swap the AI for a random
 * player. Otherwise it offers only to close.
 */
@Composable
private fun Training(canCreateMatch: Boolean, buttonColors: EloButtonColors, sendEvent: (GameCardEvent) -> Unit) {
    if (canCreateMatch) {
        EloButton(
            text = stringResource(R.string.game_card_results_continue_training),
            onClick = { sendEvent(GameCardEvent.ContinueMatch()) },
            colors = buttonColors,
            modifier = Modifier.height(height = buttonHeight)
        )
        EloButton(
            text = stringResource(R.string.game_card_results_find_player),
            onClick = { sendEvent(GameCardEvent.ChangePlayerToRandom) },
            colors = buttonColors,
            modifier = Modifier
                .padding(start = 12.dp)
                .height(height = buttonHeight)
        )
    } else {
        EloButton(
            text = stringResource(R.string.game_card_results_close_match),
            onClick = { sendEvent(GameCardEvent.CloseMatch) },
            colors = buttonColors,
            modifier = Modifier.height(height = buttonHeight)
        )
    }
}

/**
 * Every continue click first asks through the unsafe-game dialog. Unlike CantCreateMatch, No sends
 * SelectFavoriteGame. PlayOn updates the bookmark using the event's default type before
 * continuing. AskAgainLater continues and leaves the existing Temporary bookmark unchanged.
 */
@Composable
private fun RowScope.TemporaryBookmark(
    state: GameCardState.Results,
    sendEvent: (GameCardEvent) -> Unit,
    buttonColors: EloButtonColors,
    gameBookmark: GameBookmark?
) {
    val context = LocalContext.current

    ResultButtonWithMore(
        buttonLabel = stringResource(R.string.game_card_results_continue),
        state = state,
        sendEvent = sendEvent,
        colors = buttonColors,
        onClick = {
            showUnsafeGameRequestDialog(
                context = context,
                state = state,
                bookmark = gameBookmark,
                onNo = { sendEvent(GameCardEvent.SelectFavoriteGame) },
                onPlayOn = {
                    sendEvent(GameCardEvent.UpdateGameBookmark())
                    sendEvent(GameCardEvent.ContinueMatch())
                },
                onAskAgainLater = {
                    sendEvent(GameCardEvent.ContinueMatch())
                }
            )
        }
    )
}

/**
 * A weighted box on the left holds the "more" icon, aligned to its end. A fixed-width main button
 * follows, then an equally weighted spacer. The equal weights keep the main button centred with
 * the icon just to its left. RowScope is needed for weight.
 */
@Composable
private fun RowScope.ResultButtonWithMore(
    buttonLabel: Any,
    state: GameCardState.Results,
    sendEvent: (GameCardEvent) -> Unit,
    colors: EloButtonColors,
    onClick: () -> Unit
) {
    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
        val context = LocalContext.current
        EloIconButton(
            painter = painterResource(R.drawable.icon_more),
            onClick = { showMoreOverlay(context, state, sendEvent) },
            Modifier.align(Alignment.CenterEnd),
            colors = colors
        )
    }

    // Only String and AnnotatedString labels are drawn; a label of any other type leaves the
    // middle slot empty.
    when (buttonLabel) {
        is String -> EloButton(
            text = buttonLabel,
            onClick = onClick,
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .size(width = buttonWidth, height = buttonHeight),
            colors = colors
        )

        is AnnotatedString -> EloButton(
            onClick = onClick,
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .size(width = buttonWidth, height = buttonHeight),
            colors = colors
        ) {
            // The annotated label gets its own Text so the second styled line can show. It is
            // capped at two lines with an ellipsis inside the fixed button size.
            Text(
                text = buttonLabel,
                style = EloTheme.typography.button,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                textAlign = TextAlign.Center
            )
        }
    }

    Spacer(modifier = Modifier.weight(1f))
}

/**
 * Fetches the activity's bottom-sheet controller from Koin and returns without showing anything if
 * it is unavailable. The "change player" entry appears only in two-player matches. Every event
 * from the sheet first dismisses it and then goes to sendEvent.
 */
private fun showMoreOverlay(context: Context, state: GameCardState.Results, sendEvent: (GameCardEvent) -> Unit) {
    val controller = GlobalContext.getOrNull()
        ?.scopeRegistry
        ?.rootScope
        ?.get<EloActivity>()
        ?.bottomSheetController
        ?: return

    controller.showBottomSheet(
        null,
        MoreView(context).apply {
            withChangePlayer = state.players.size == 2
            onEvent = {
                controller.dismiss(this)
                sendEvent(it)
            }
        }
    )
}

/**
 * The bookmark is assigned before render draws the game package, and each result maps to exactly
 * one callback. The listener dismisses the dialog before running the callback, so callbacks that
 * send events never run with the dialog still shown.
 */
private fun showUnsafeGameRequestDialog(
    context: Context,
    state: GameCardState.Results,
    bookmark: GameBookmark? = null,
    onNo: () -> Unit,
    onPlayOn: () -> Unit,
    onAskAgainLater: () -> Unit
) {

    val controller = GlobalContext.getOrNull()
        ?.scopeRegistry
        ?.rootScope
        ?.get<EloActivity>()
        ?.dialogController
        ?: return

    controller.showDialog(
        UnsafeGameRequestDialog(context).apply {
            this.bookmark = bookmark
            render(state.matchContext.gamePackage)
            listener = {
                controller.dismiss(this)
                when (it) {
                    UnsafeGameRequestDialog.Result.No -> onNo()
                    UnsafeGameRequestDialog.Result.AskAgainLater -> onAskAgainLater()
                    UnsafeGameRequestDialog.Result.PlayOn -> onPlayOn()
                }
            }
        },
        false
    )
}
