/*
 * Shows the details of a puzzle trophy in a dialog whose visibility is driven by a boolean state.
 * The remember function creates and returns that flag and, while it is true, renders
 * PuzzleGameStatusDetails inside EloDialog. Both dismissing the dialog and pressing its close
 * button set the flag back to false. The details content stacks the trophy image, a repeat count
 * or check mark, an optional game-package line and a close button.
 */
package com.obledex.app.feature.puzzle.ui.puzzlegamestatus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.ui.common.PuzzleTrophy
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.ui.foundation.R
import com.obledex.app.ui.assets.R as assetsR
import com.obledex.app.feature.events.R as eventsR

@Composable
fun rememberPuzzleGameStatusDetailsDialog(
    trophy: Trophy,
    count: Int,
    gamePackage: GamePackage? = null,
): MutableState<Boolean> {
    // The flag survives recomposition and starts false, so nothing is shown until the caller sets
    // it to true.
    val dialogState = remember { mutableStateOf(false) }
    if (dialogState.value) {
        // Outside dismissal and the close button both reset the same flag, so the dialog leaves
        // the composition on the next recomposition.
        EloDialog(onDismissRequest = { dialogState.value = false }) {
            PuzzleGameStatusDetails(
                modifier = Modifier.fillMaxWidth(),
                trophy = trophy,
                count = count,
                gamePackage = gamePackage,
                onClick = { dialogState.value = false }
            )
        }
    }
    // This state is the caller's only handle on the dialog: assigning value = true opens it.
    return dialogState
}

@Composable
fun PuzzleGameStatusDetails(
    trophy: Trophy,
    count: Int,
    gamePackage: GamePackage?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    Column(
        modifier = modifier.padding(horizontal = 15.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With a package, the PuzzleTrophy variant that takes it is called positionally; without
        // one, only the trophy and modifier are passed.
        if (gamePackage != null) {
            PuzzleTrophy(
                trophy,
                gamePackage,
                Modifier.size(140.dp)
            )
        } else {
            PuzzleTrophy(
                trophy = trophy,
                modifier = Modifier.size(140.dp)
            )
        }
        // A count of 3 gives the integer_label string with "x" appended after it; a count of 1, 0
        // or less shows the check icon instead.
        if (count > 1) {
            Text(
                modifier = Modifier
                    .padding(top = 15.dp),
                text = stringResource(id = R.string.integer_label, count) + "x",
                color = colors.contentColor,
                style = typography.h6
            )
        } else {
            // With a null content description, accessibility services have no label for this icon.
            Icon(
                painter = painterResource(id = assetsR.drawable.icon_check),
                tint = EloTheme.colors.contentColor,
                contentDescription = null,
                modifier = Modifier.size(30.dp)
            )
        }
        // This line appears only when a package is given, and the package name fills the
        // placeholder in the string resource.
        gamePackage?.let {
            Text(
                modifier = Modifier.padding(horizontal = 15.dp),
                text = stringResource(
                    id = eventsR.string.tournament_trophy_daily_puzzle,
                    it.name
                ),
                color = colors.neutralDarkColor,
                textAlign = TextAlign.Center,
                style = typography.body2
            )
        }
        // The caller supplies the click action; in the remembered dialog it clears the visibility
        // flag.
        EloTextButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, top = 20.dp),
            text = stringResource(id = R.string.button_label_close),
            color = EloTheme.colors.secondaryColor,
            onClick = onClick
        )
    }
}
