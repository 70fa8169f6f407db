/*
 * Draws a game card's title row in Compose. It reads the game card view model's state, the online
 * statuses from LocalOnlineStatus and the card's place in the stack from LocalCardState, picks a
 * subtitle from them, and puts the game name and the subtitle side by side in two equal halves.
 * The subtitle half is an AnimatedContent, so a changed subtitle is swapped in with an animation.
 * InlineContent maps the ids that titles embed with appendInlineContent to sized placeholders and
 * their composables.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.viewmodel.AIPlayer
import com.obledex.app.game.gamecardv2.viewmodel.HeaderViewModel
import com.obledex.app.game.gamecardv2.viewmodel.RandomPlayer
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer

/**
 * Inline icons and badges that the header's titles may embed, by id.
 */
internal val InlineContent = mapOf(
    "gem" to InlineTextContent(
        Placeholder(1.em, 1.em, PlaceholderVerticalAlign.Center),
        ComposableSingletonsGameCardHeader.lambdaGemIcon
    ),
    "online" to InlineTextContent(
        Placeholder(0.6.em, 0.6.em, PlaceholderVerticalAlign.Center),
        ComposableSingletonsGameCardHeader.lambdaOnlineBadge
    ),
    "warning" to InlineTextContent(
        Placeholder(0.6.em, 0.6.em, PlaceholderVerticalAlign.Center),
        ComposableSingletonsGameCardHeader.lambdaWarningBadge
    ),
)

/**
 * The card's title row, 40dp like the background's header part: the game's name at the start and,
 * at the end, the round on the top card or whom the match is with on the cards below it, with an
 * online badge when an opponent is online.
 */
@Composable
fun GameCardHeader(viewModel: HeaderViewModel, modifier: Modifier = Modifier) {
    // collectAsState recomposes the header each time the game card state changes.
    val state by viewModel.gameCardViewModel.state.collectAsState()
    val onlineStatus = LocalOnlineStatus.current.value
    val match = state.matchContext.currentMatch
    // Every player except the actor's own UserPlayer counts as an opponent, so random and AI
    // players are opponents too.
    val opponents = state.players.filter { (it as? UserPlayer)?.isActor != true }
    // Only UserPlayers can be online; a user id missing from the map gives null, which is not
    // OnlineStatus.Online.
    val isAnyOnline = opponents.any { player -> (player as? UserPlayer)?.let { onlineStatus[it.userId] } is OnlineStatus.Online }
    // The first true branch wins. The top card always shows the round, and a lower card with a
    // random opponent shows the random text even when more players take part.
    val subtitle = when {
        LocalCardState.current.index == 0 -> stringResource(R.string.game_card_header_match_n, match.round)
        opponents.any { it is RandomPlayer } -> stringResource(R.string.game_card_header_with_random)
        opponents.any { it is AIPlayer } -> stringResource(R.string.game_card_header_with_coach)
        // The count includes the actor, so three players means two opponents; any count above five
        // falls to the six text. With fewer than three players, the first opponent's username is
        // shown, or the round when there is none.
        state.players.size >= 3 -> stringResource(
            R.string.game_card_header_with,
            stringResource(
                when (state.players.size) {
                    3 -> R.string.game_card_header_three
                    4 -> R.string.game_card_header_four
                    5 -> R.string.game_card_header_five
                    else -> R.string.game_card_header_six
                }
            )
        )
        else -> (opponents.firstOrNull() as? UserPlayer)?.user?.username
            ?.let { stringResource(R.string.game_card_header_with, it) }
            ?: stringResource(R.string.game_card_header_match_n, match.round)
    }
    val header = HeaderContent(
        titleStart = AnnotatedString(state.matchContext.gamePackage.name),
        titleEnd = buildAnnotatedString {
            if (isAnyOnline) {
                // Adds the placeholder of the "online" entry in InlineContent, with the bullet as
                // its alternate text.
                appendInlineContent("online", "●")
                append(" ")
            }
            append(subtitle)
        },
    )
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both halves take weight 1f, so each gets half the row, and a long game name is cut with
        // an ellipsis on one line.
        Text(
            text = header.titleStart,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.subtitle2,
            inlineContent = InlineContent,
        )
        // AnimatedContent compares the AnnotatedString by equality, so it animates only when the
        // text or its online badge changes, for example when the round advances.
        AnimatedContent(
            targetState = header.titleEnd,
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            label = "GameCardHeaderTitleEnd",
            content = ComposableSingletonsGameCardHeader.lambdaTitleEnd,
        )
    }
}
