/*
 * Shows a feedback dialog for a match that first reloads the current match to look for moves
 * missing from it, then shows either a notice that the match was repaired or a feedback form. A
 * produceState coroutine reloads the game context and compares the move lists before and after. It
 * yields a state number, and Crossfade renders the matching view. The form passes its text to
 * onOk, while its cancel button and the repaired notice's OK button both call onCancel.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalContentColor
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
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
import com.obledex.app.game.manualcard.ui.MissingMoveDetected
import com.obledex.app.ui.foundation.R as FoundationR

import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

import org.koin.compose.koinInject

@Composable
fun MatchFeedbackDialog(
    gameContext: GameContext?,
    onCancel: () -> Unit = {},
    onOk: (String) -> Unit = {},
) {
    // Children that set no color of their own, such as the dialog title and message, take the
    // theme content color from this provider.
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Content2(
            context = gameContext,
            onCancel = onCancel,
            onOk = onOk,
        )
    }
}

@Composable
private fun Content2(context: GameContext?, onCancel: () -> Unit = {}, onOk: (String) -> Unit = {}) {
    // The logger is remembered so recomposition reuses one instance instead of creating a new one
    // each time.
    val logger = remember { "MatchFeedbackDialog".EloLogger() }
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    val utils = koinInject<JsonUtils>()
    // remember has no keys, so the match context is read once at first composition; later changes
    // on the game context do not reach the repair check.
    val matchContext = remember { context?.currentMatchContext }
    // 0 = repairing, 1 = show the feedback form, 2 = missing moves were detected and repaired
    val repairing = produceState(initialValue = if (context == null || matchContext == null) 1 else 0) {
        // With no context or match context, both the initial and the produced value are 1, so the
        // form shows at once without any loading view.
        value = if (context == null || matchContext == null) {
            1
        } else {
            // The loading view stays up for at least three seconds. If the reload takes 1.2 s, the
            // delay below waits about 1.8 s. If it takes 5 s, the delay gets a negative duration
            // and returns at once.
            val targetTime = EloClock.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS) + 3.seconds
            // A reload that times out after 10 seconds or throws gives null, which leads to the
            // form. In the pair, first is used as the match before reloading and second as the
            // match after.
            val contexts = runCatching { withTimeoutOrNull(10.seconds) { context.reload(matchContext) } }.getOrNull()
            delay(targetTime - EloClock.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS))
            if (contexts == null) {
                1
            } else {
                // If either match is not a Match, the check is skipped and the form is shown.
                val oldMatchGame = contexts.first.currentMatch as? Match
                val newMatchGame = contexts.second.currentMatch as? Match
                if (oldMatchGame != null && newMatchGame != null) {
                    val oldMoves = oldMatchGame.moves.orEmpty()
                    val newMoves = newMatchGame.moves.orEmpty()
                    // State 2 is reached only when the reloaded match has more moves than the one
                    // held before reloading; every other outcome shows the form.
                    if (oldMoves.size < newMoves.size) {
                        // Moves are compared by equality. With old [a, b] and new [a, b, c], this
                        // gives [c].
                        val missingMoves = newMoves.filter { it !in oldMoves }
                        // The message lambda logs the game id, the key and the missing moves
                        // serialized as a List<Move>.
                        logger.error(MissingMoveDetected()) { "detected missing move(s) in ${matchContext.gameId}[${matchContext.key}]: ${utils.serialize(missingMoves, typeOf<List<Move>>(), false)}" }
                        2
                    } else 1
                } else 1
            }
        }
    }.value
    // Crossfade animates between the loading view, the repaired notice and the form as the state
    // moves from 0 to 2 or 1.
    Crossfade(targetState = repairing, label = "Repairing") {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 20.dp)) {
            when (it) {
                0 -> {
                    DialogTitle(text = stringResource(R.string.match_feedback_repairing_title))
                    DialogMessage(text = stringResource(R.string.match_feedback_repairing_message), modifier = Modifier.padding(top = 6.dp))
                    LoadingIndicator(modifier = Modifier.padding(top = 20.dp).align(Alignment.CenterHorizontally))
                }
                2 -> {
                    DialogTitle(text = stringResource(R.string.match_feedback_repaired_title))
                    DialogMessage(text = stringResource(R.string.match_feedback_repaired_message), modifier = Modifier.padding(top = 6.dp))
                    // This button calls onCancel, so no feedback text is passed to onOk after a
                    // repair.
                    EloButton(text = stringResource(FoundationR.string.button_label_ok), onClick = { onCancel() }, modifier = Modifier.padding(top = 20.dp).defaultMinSize(minWidth = 200.dp).align(Alignment.CenterHorizontally))
                }
                else -> Loaded(typography = typography, colors = colors, onCancel = onCancel, onOk = onOk)
            }
        }
    }
}

@Composable
private fun ColumnScope.Loaded(typography: EloTypography, colors: EloColors, onCancel: () -> Unit = {}, onOk: (String) -> Unit = {}) {
    // The limit applies both to the truncation in onValueChange and to the counter shown under the
    // field.
    val maxLength = 1000
    // The text is remembered inside Loaded, so it starts empty again if the form leaves the
    // composition.
    val text = remember { mutableStateOf(TextFieldValue("")) }
    Text(text = stringResource(R.string.manual_card_match_feedback_title), color = colors.contentColor, style = typography.subtitle1)
    Text(text = stringResource(R.string.manual_card_match_feedback_message), modifier = Modifier.padding(top = 6.dp), color = colors.neutralDarkColor, style = typography.body2)
    OutlinedTextField(
        value = text.value,
        onValueChange = { value ->
            text.value = when (value.text.length > maxLength) {
                // Input longer than the limit keeps only its first 1000 characters. A pasted
                // 1200-character text becomes 1000 characters.
                true -> value.copy(text = value.text.substring(0, maxLength))
                else -> value
            }
        },
        modifier = Modifier.padding(top = 15.dp).height(100.dp).fillMaxWidth(),
        textStyle = typography.body2,
        placeholder = {
            Text(stringResource(R.string.manual_card_match_feedback_hint), color = colors.neutralDarkColor, style = typography.body2)
        },
        colors = EloTheme.textFieldColors(),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        maxLines = 4,
    )
    // Shows a counter such as "37/1000", with both numbers formatted through the same integer
    // string resource.
    Text(text = stringResource(FoundationR.string.integer_label, text.value.text.length) + "/" + stringResource(FoundationR.string.integer_label, maxLength), modifier = Modifier.align(Alignment.End), color = colors.neutralDarkColor, style = typography.caption)
    Row(modifier = Modifier.padding(top = 20.dp).align(Alignment.End)) {
        // Cancel calls onCancel without passing any of the typed text.
        EloTextButton(text = stringResource(FoundationR.string.button_label_cancel), onClick = { onCancel() }, color = colors.neutralColor)
        // Send is enabled only for non-blank text of at least 10 characters. Ten spaces reach the
        // length but stay disabled because the text is blank.
        EloTextButton(
            text = stringResource(FoundationR.string.button_label_send),
            onClick = { onOk(text.value.text) },
            color = colors.secondaryColor,
            modifier = Modifier.padding(start = 12.dp),
            enabled = text.value.text.isNotBlank() && text.value.text.length >= 10,
        )
    }
}
