/*
 * Lays out a dialog body as a full-width padded column: a title, a message 15dp below it, and
 * optional buttons under them. The String overload wraps its text and button labels in composable
 * slots and passes them to the two-button slot overload. The slot overloads set the text style
 * through CompositionLocalProvider, so a Text inside each slot takes subtitle1 for the title and
 * body2 with paragraph line breaking for the message. Both buttons report through one callback
 * whose flag is true for the positive button.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme

@Composable
fun DialogContent(
    title: String,
    message: String,
    negativeButton: String? = null,
    negativeButtonColor: Color = EloTheme.colors.neutralColor,
    positiveButton: String? = null,
    positiveButtonColor: Color? = null,
    onClick: (positive: Boolean) -> Unit
) {
    val titleComposable = @Composable { Text(text = title) }
    val messageComposable = @Composable { Text(text = message) }
    // A null label gives a null slot, so that button is left out; when both labels are null, no
    // button row is laid out.
    val negativeButtonComposable = negativeButton?.let {
        @Composable {
            EloTextButton(
                onClick = { onClick(false) },
                text = it,
                color = negativeButtonColor,
            )
        }
    }

    // A null positiveButtonColor falls back to the theme's secondaryColor, which is read when the
    // slot is composed.
    val positiveButtonComposable = positiveButton?.let {
        @Composable {
            EloTextButton(
                onClick = { onClick(true) },
                text = it,
                color = positiveButtonColor ?: EloTheme.colors.secondaryColor,
            )
        }
    }

    // The named negativeButton and positiveButton arguments pick the two-button slot overload
    // below.
    DialogContent(
        title = titleComposable,
        message = messageComposable,
        negativeButton = negativeButtonComposable,
        positiveButton = positiveButtonComposable
    )
}

/**
 * Draws title and message with themed styles but leaves content color as the caller provides it.
 */
@Composable
fun DialogContent(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    negativeButton: (@Composable () -> Unit)? = null,
    positiveButton: (@Composable () -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(EloDialogDefaults.contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CompositionLocalProvider(
            LocalTextStyle provides EloTheme.typography.subtitle1,
            content = title
        )

        Box(modifier = Modifier.padding(top = 15.dp)) {
            CompositionLocalProvider(
                LocalTextStyle provides EloTheme.typography.body2.copy(lineBreak = LineBreak.Paragraph),
                content = message
            )
        }

        // The row and its 30dp top gap are added only when at least one button slot is given.
        if (negativeButton != null || positiveButton != null) {
            // Aligned to the column's end, so the buttons sit at the right edge with negative
            // placed before positive.
            Row(
                modifier = Modifier
                    .padding(top = 30.dp)
                    .align(Alignment.End),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                negativeButton?.invoke()
                positiveButton?.invoke()
            }
        }
    }
}

/**
 * Takes a single buttons slot that the caller arranges, and also sets LocalContentColor from the
 * theme for everything inside.
 */
@Composable
fun DialogContent(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    buttons: (@Composable () -> Unit)? = null
) {
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(EloDialogDefaults.contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CompositionLocalProvider(
                LocalTextStyle provides EloTheme.typography.subtitle1,
                content = title
            )

            Box(modifier = Modifier.padding(top = 15.dp)) {
                CompositionLocalProvider(
                    LocalTextStyle provides EloTheme.typography.body2.copy(lineBreak = LineBreak.Paragraph),
                    content = message
                )
            }

            // With buttons present they go in a Box 20dp below the message; with none, the column
            // ends after the message.
            if(buttons != null) {
                Box(modifier = Modifier.padding(top = 20.dp)) {
                    buttons.invoke()
                }
            }
        }
    }
}
