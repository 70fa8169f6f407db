/*
 * Builds a dialog that asks the user to confirm removing a named player. removePlayerDialog hands
 * RemovePlayerDialog to showDialog and returns the MutableState<Boolean> that showDialog yields.
 * RemovePlayerDialog reports OK as true and Cancel as false through a single callback.
 * DialogContent2 stacks a title, a message and optional buttons in one column, and sets the
 * default text style for the title and the message.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.EloDialogDefaults
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.game.R

/**
 * The caller keeps the returned state; flag is the state that showDialog passes into its content
 * lambda.
 */
@Composable
 fun removePlayerDialog(username: String, onRemove: () -> Unit): MutableState<Boolean> = showDialog { flag ->
    RemovePlayerDialog(username) {
        // Either button sets the flag to false first, so Cancel and OK both lead to the same flag
        // update.
        flag.value = false
        // onRemove runs only for true, meaning the OK button.
        if(it) onRemove()
    }
}

@Composable
fun RemovePlayerDialog(username: String, onClick: (Boolean) -> Unit) {
    // The title is left empty, so only the message and the buttons show content.
    DialogContent2(
        title = {},
        message = {
            Text(text = stringResource(R.string.game_card_offer_remove_x, username))
        },
        positiveButton = {
            EloTextButton(
                text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_ok),
                color = EloTheme.colors.primaryColor,
                onClick = {
                    onClick(true)
                }
            )
        },
        negativeButton = {
            EloTextButton(
                text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_cancel),
                color = EloTheme.colors.contentColor,
                onClick = {
                    onClick(false)
                }
            )
        }
    )
}

@Composable
fun DialogContent2(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    negativeButton: @Composable (() -> Unit)? = null,
    positiveButton: @Composable (() -> Unit)? = null,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(EloDialogDefaults.contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Texts inside title() that set no style of their own pick up subtitle1 through
        // LocalTextStyle.
        CompositionLocalProvider(
            LocalTextStyle.provides(EloTheme.typography.subtitle1)
        ) {
            title()
        }
        Box(modifier = Modifier.padding(top = 15.dp)) {
            CompositionLocalProvider(
                LocalTextStyle.provides(EloTheme.typography.body2.copy(lineBreak = LineBreak.Paragraph))
            ) {
                message()
            }
        }
        // If both buttons are null, no button row is built and no 30 dp gap is added.
        if (negativeButton != null || positiveButton != null) {
            Row(
                modifier = Modifier
                    .padding(top = 30.dp)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The negative button is placed before the positive one, so Cancel comes first in
                // the row.
                negativeButton?.invoke()
                positiveButton?.invoke()
            }
        }
    }
}
