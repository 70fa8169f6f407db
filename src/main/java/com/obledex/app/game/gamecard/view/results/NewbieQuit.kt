/*
 * Builds a results screen from the newbie-quit strings: a wide empty-state image followed by a
 * headline and a subline, stacked top to start in a column. The headline is filled with the
 * player's username, and the subline with the username and the game package name. While composed,
 * it also pushes every player's own view to invisible, so those views do not overlap this layout.
 * Both texts share one colour taken from the game package.
 */
package com.obledex.app.game.gamecard.view.results

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.model.GameCardPlayer

@Composable
fun NewbieQuit(
    player: GameCardPlayer,
    playerStates: List<PlayerState>,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier
) {
    // Hide all player views while this screen is shown
    SideEffect {
        // SideEffect runs after each successful composition, so this loop is re-applied on every
        // recomposition. An empty playerStates list hides nothing, and nothing here makes the
        // views visible again.
        for (playerState in playerStates) {
            playerState.playerView.animateVisibility(View.INVISIBLE)
        }
    }

    // The colour is converted once and shared by both texts so they always match.
    val textColor = Color(gamePackage.textColor)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With fillMaxWidth, aspectRatio(2f) makes the height half the width, for example 360dp
        // wide gives 180dp tall.
        EloImage(
            model = EloEmptyStateUris.games,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f)
        )

        // The top padding is applied before the horizontal padding, so the text sits 20dp below
        // the image and is inset 40dp on each side within the full width.
        Text(
            text = stringResource(
                R.string.game_card_results_newbie_quit_headline,
                player.username
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
                .padding(horizontal = 40.dp),
            color = textColor,
            style = EloTheme.typography.subtitle1
        )

        // The two format arguments are passed in the order username, package name, so the subline
        // resource's placeholders must follow that order.
        Text(
            text = stringResource(
                R.string.game_card_results_newbie_quit_subline,
                player.username,
                gamePackage.name
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
                .padding(horizontal = 40.dp),
            color = textColor,
            style = EloTheme.typography.body2
        )
    }
}
