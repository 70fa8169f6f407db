/*
 * Shows a feedback dialog for a match: it first tries to reload the match, then either reports
 * that missing moves were restored or asks the user for a written message. MatchFeedbackDialog
 * sets the content color and hands off to Content2. Content2 runs the reload once inside
 * produceState and keeps a state index: 0 while reloading, 2 when the reload found extra moves and
 * 1 otherwise. Crossfade switches between the three layouts as the index changes. Loaded holds the
 * text form, whose Send button passes the typed message to onOk.
 */
package com.obledex.app.game.manualcard.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalContentColor
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.dialog.DialogMessage
import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.game.R

import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

import org.koin.compose.koinInject

/**
 * Entry point, so all content below reads LocalContentColor as the theme's content color.
 */
@Composable
fun MatchFeedbackDialog(
    gameContext: GameContext?,
    onCancel: () -> Unit = {},
    onOk: (String) -> Unit = {},
) = CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
    Content2(gameContext, onCancel, onOk)
}

@Composable
private fun Content2(
    gameContext: GameContext?,
    onCancel: () -> Unit = {},
    onOk: (String) -> Unit = {}
) {
    // Remembered so the same logger is kept across recompositions.
    val logger = remember { "MatchFeedbackDialog".EloLogger() }
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    val utils = koinInject<JsonUtils>()
    // Read once at first composition, so later changes to gameContext's current match context do
    // not reach the reload below.
    val matchContext = remember { gameContext?.currentMatchContext }

    // Starts on the repairing screen only when there is something to reload and otherwise goes
    // straight to the form. produceState has no keys, so the block runs once while this composable
    // stays in composition.
    val state = produceState(
        initialValue = if (gameContext != null && matchContext != null) 0 else 1
    ) {
        // Checked again inside the coroutine so that gameContext and matchContext are smart-cast
        // to non-null for the reload.
        if (gameContext == null || matchContext == null) {
            value = 1
            return@produceState
        }

        // At least wait 3 seconds for the repair operation
        val end = EloClock.currentTimeMillis().milliseconds + 3.seconds
        // Any exception from reload and a timeout after 10 seconds both end up as null, which
        // leads to the form.
        val result = runCatching {
            withTimeoutOrNull(10.seconds) {
                gameContext.reload(matchContext)
            }
        }.getOrNull()
        // Waits out the rest of the 3-second window: a reload taking 1.2 s leaves 1.8 s. If the
        // reload took longer, the duration is negative and delay returns at once.
        delay(end - EloClock.currentTimeMillis().milliseconds)

        if (result == null) {
            value = 1
            return@produceState
        }
        // Each cast gives null if that side's current match is not a Match, and then the form is
        // shown.
        val beforeRepair = result.first.currentMatch as? Match
        val newly = result.second.currentMatch as? Match

        // Null move lists count as zero. The repaired notice shows only when the second match has
        // more moves than the first, for example 12 against 11. Equal or smaller counts lead to
        // the form.
        if (beforeRepair != null && newly != null && beforeRepair.moves?.size ?: 0 < newly.moves?.size ?: 0) {
            val before = beforeRepair.moves ?: emptyList()
            val after = newly.moves ?: emptyList()
            // Logs the game id and key together with the reloaded match's moves that equal no move
            // in the earlier match, serialized as a move list.
            logger.error(
                throwable = MissingMoveDetected(),
                callback = {
                    "detected missing move(s) in ${matchContext.gameId}[${matchContext.key}]: ${
                        utils.serialize(
                            after.filter { move -> !before.contains(move) },
                            typeOf<List<Move>>(),
                            false
                        )
                    }"
                }
            )
            value = 2
        } else value = 1
    }

    // Animates between the layouts when the index changes. The index lambda parameter, not
    // state.value, chooses the layout, so each fading frame keeps its own content.
    Crossfade(state.value, label = "Repairing") { index ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Any index other than 0 and 2, which here can only be 1, shows the form.
            when (index) {
                0 -> {
                    DialogTitle(stringResource(R.string.match_feedback_repairing_title))
                    DialogMessage(
                        text = stringResource(R.string.match_feedback_repairing_message),
                        modifier = Modifier.padding(top = 6.dp)
                    )
                    LoadingIndicator(
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                }

                2 -> {
                    DialogTitle(stringResource(R.string.match_feedback_repaired_title))
                    DialogMessage(
                        text = stringResource(R.string.match_feedback_repaired_message),
                        modifier = Modifier.padding(top = 6.dp)
                    )
                    // In the repaired notice the OK button calls onCancel, so no message is sent.
                    EloButton(
                        text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                        onClick = remember(onCancel) { { onCancel() } },
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .defaultMinSize(minWidth = 200.dp)
                            .align(Alignment.CenterHorizontally)
                    )
                }

                else -> Loaded(typography, colors, onCancel, onOk)
            }
        }
    }
}

@Composable
private fun ColumnScope.Loaded(
    typography: EloTypography,
    colors: EloColors,
    onCancel: () -> Unit = {},
    onOk: (String) -> Unit = {}
) {
    // Remembered inside Loaded, so the typed text lives only while the form is shown.
    var message by remember { mutableStateOf(TextFieldValue("")) }

    Text(
        text = stringResource(R.string.manual_card_match_feedback_title),
        color = colors.contentColor,
        style = typography.subtitle1
    )

    Text(
        text = stringResource(R.string.manual_card_match_feedback_message),
        modifier = Modifier.padding(top = 6.dp),
        color = colors.neutralDarkColor,
        style = typography.body2
    )

    OutlinedTextField(
        value = message,
        onValueChange = remember {
            { value ->
                if (value.text.length > 1000)
                    // Text longer than 1000 characters, such as a 1,005-character paste, is cut to
                    // its first 1000, which keeps the counter below at no more than 1000.
                    message = value.copy(value.text.substring(0, 1000))
                else message = value
            }
        },
        textStyle = typography.body2,
        colors = EloTheme.textFieldColors(),
        modifier = Modifier
            .padding(top = 15.dp)
            .height(100.dp)
            .fillMaxWidth(),
        placeholder = {
            Text(
                stringResource(R.string.manual_card_match_feedback_hint),
                color = colors.neutralDarkColor,
                style = typography.body2
            )
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        maxLines = 4
    )

    // Shows the current length against the 1000 limit, with each number formatted through the same
    // integer_label resource.
    Text(
        text = "${stringResource(com.obledex.app.ui.foundation.R.string.integer_label, message.text.length)}/${
            stringResource(
                com.obledex.app.ui.foundation.R.string.integer_label,
                1000
            )
        }",
        modifier = Modifier.Companion.align(Alignment.Companion.End),
        color = colors.neutralDarkColor,
        style = typography.caption,
    )

    Row(
        modifier = Modifier
            .padding(top = 20.dp)
            .align(Alignment.End),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Cancel calls onCancel without the typed text.
        EloTextButton(
            onClick = remember(onCancel) { { onCancel() } },
            text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_cancel),
            color = colors.neutralColor
        )

        // Send is enabled only for non-blank text of at least 10 characters: ten spaces fail,
        // while "ok" followed by eight spaces passes. The click lambda reads message when it runs,
        // so onOk gets the text as it stands at that moment.
        EloTextButton(
            text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_send),
            color = colors.secondaryColor,
            enabled = message.text.isNotBlank() && message.text.length >= 10,
            modifier = Modifier.padding(start = 12.dp),
            onClick = remember(onOk) { { onOk(message.text) } }
        )
    }
}
