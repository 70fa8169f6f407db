/*
 * Builds a dialog body asking to swap a bookmarked game package for another, with the cost of the
 * swap shown on the main button. Unlike the other teasers it navigates nowhere. It only reports
 * the choice through onClose and leaves the swap to the caller, which also supplies the busy flag.
 */
package com.obledex.app.game.gamecardv2.ui.teaser

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.game.R

/**
 * This is the text slot for ButtonWithCost, while the title below is built inline.
 */
internal val replaceBookmarkTeaserButton: @Composable BoxScope.() -> Unit = {
    Text(
        stringResource(R.string.replace_bookmark_teaser_button),
        textAlign = TextAlign.Center,
    )
}

/**
 * Teaser dialog offering to swap the favorite game that has gone unplayed longest for this game.
 * onClose gets false from the replace button (the caller then replaces the bookmark) and true for
 * "maybe later"; while busy the replace button spins and ignores taps.
 */
@Composable
fun ReplaceBookmarkTeaser(
    gamePackage: GamePackage,
    bookmarkedGamePackage: GamePackage,
    cost: Cost?,
    busy: Boolean,
    onClose: (Boolean) -> Unit
) {
    DialogContent(
        title = { Text(stringResource(R.string.replace_bookmark_teaser_title), textAlign = TextAlign.Center) },
        message = {
            Text(stringResource(R.string.replace_bookmark_teaser_message, bookmarkedGamePackage.name, gamePackage.name))
        },
        buttons = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // busy drives the spinner and also gates onClick. The check reads the value from
                // the latest composition, so taps are dropped until the caller passes false again.
                // cost is handed through as given.
                ButtonWithCost(
                    text = replaceBookmarkTeaserButton,
                    spinning = busy,
                    cost = cost,
                    onClick = { if (!busy) onClose(false) }
                )
                // This button is not gated by busy, so the user can still close the dialog while a
                // replacement is in progress.
                EloTextButton(
                    onClick = { onClose(true) },
                    text = stringResource(R.string.favor_game_teaser_maybe_later),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
        }
    )
}
