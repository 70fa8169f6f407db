/*
 * Draws the result card for the NewbieQuit game state, taking the actor, the newbie, the refund
 * flag and the game package from that state. Each branch compares the actor with the newbie and
 * uses the result to pick the image, the headline, the body text and whether a button is shown.
 * The card is a full-size column: image at the top, centred text between two equal spacers, then
 * the button if there is one. The button calls into the view model and the injected navigator.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.ui.play.playerName
import com.obledex.app.game.gamecardv2.viewmodel.GameCardState
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import org.koin.compose.koinInject

@Composable
internal fun GameCardNewbieQuit(
    gameCardViewModel: GameCardViewModel,
    gameCardState: GameCardState.NewbieQuit,
) {
    val typography = EloTheme.typography
    val actor = gameCardState.actor
    val newbie = gameCardState.newbie
    // True only when the actor's userId equals the newbie's user userId. Every choice below
    // depends on this flag.
    val isActor = actor.userId == newbie.user.userId
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The width is 0.7777778 of the column's width, and aspectRatio 2 makes the height half of
        // that. For example, a 360dp column gives an image about 280dp wide and 140dp tall, below
        // 72dp of top padding.
        EloImage(
            data = if (isActor) EloEmptyStateUris.gameIcons else EloEmptyStateUris.onePlayer,
            modifier = Modifier
                .padding(top = 72.dp)
                .fillMaxWidth(fraction = 0.7777778f)
                .aspectRatio(ratio = 2f)
        )
        // This spacer and the one after the body text share the leftover height equally, so the
        // text block sits midway between the image and the bottom edge or button.
        Spacer(modifier = Modifier.weight(1f))
        val headline = if (isActor) {
            stringResource(R.string.game_card_results_newbie_quit_actor_headline)
        } else {
            stringResource(R.string.game_card_results_newbie_quit_headline, playerName(newbie))
        }
        Text(
            text = headline,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp),
            textAlign = TextAlign.Center,
            color = LocalGameColors.current.content,
            style = typography.h5,
        )
        // The non-actor text uses the refund wording only when withRefund is set. Both strings get
        // the newbie's name first and the game package name second as format arguments.
        val text = if (isActor) {
            stringResource(R.string.game_card_results_newbie_quit_actor_text)
        } else {
            stringResource(
                if (gameCardState.withRefund) {
                    R.string.game_card_results_newbie_quit_refund_text
                } else {
                    R.string.game_card_results_newbie_quit_text
                },
                playerName(newbie), gameCardState.matchContext.gamePackage.name,
            )
        }
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 15.dp)
                .padding(horizontal = 40.dp),
            textAlign = TextAlign.Center,
            color = LocalGameColors.current.content,
            style = typography.body2,
        )
        Spacer(modifier = Modifier.weight(1f))
        if (isActor) {
            val navigation = koinInject<EloNavigation>()
            // The click handler calls dismiss on the view model before it navigates to GameStart
            // with fresh CreateMatch arguments.
            EloButton(
                text = stringResource(R.string.game_card_results_newbie_quit_actor_button),
                onClick = {
                    gameCardViewModel.dismiss()
                    navigation.navigate(ScreenName.GameStart, GameStartArgs.CreateMatch())
                },
                modifier = Modifier.padding(bottom = 30.dp),
                colors = EloButtonDefaults.whiteButtonColors(),
            )
        }
    }
}
