/*
 * Shows a dialog that names a language by its flag and display name, shows a game's name and icon,
 * and lets the user confirm or decline with one of two buttons. rememberMatchNotMyLanguage owns a
 * boolean state that the caller sets to true to open the dialog. Dismissing the dialog or pressing
 * either button sets it back to false. A button press then passes true for the filled button or
 * false for the text button to the caller's callback.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.gamestart.R

import java.util.Locale

/**
 * Returns the same remembered state across recompositions, so the caller keeps one handle and
 * writes true to show the dialog; the dialog is composed only while the value is true.
 */
@Composable
fun rememberMatchNotMyLanguage(
    gamePackage: GamePackage,
    language: String?,
    onClick: (confirm: Boolean) -> Unit
): MutableState<Boolean> {
    val state = remember { mutableStateOf(false) }
    if (state.value) {
        EloDialog(
            onDismissRequest = { state.value = false }
        ) {
            // A null language falls back to "en" so the flag and names still render. The state is
            // cleared before onClick runs, so a callback that sets it to true again reopens the
            // dialog instead of being overwritten.
            MatchNotMyLanguage(
                gamePackage,
                language = language ?: "en",
                onClick = {
                    state.value = false
                    onClick(it)
                }
            )
        }
    }
    return state
}

/**
 * Stateless dialog body that never closes itself; the caller decides what a button press does to
 * visibility.
 */
@Composable
fun MatchNotMyLanguage(
    gamePackage: GamePackage,
    language: String,
    modifier: Modifier = Modifier,
    onClick: (confirm: Boolean) -> Unit
) {
    // The Locale carries only a language code, so displayLanguage names that language in the
    // device's default locale, e.g. "de" on an English device gives "German".
    val locale = Locale(language)
    // The nested run blocks bring the theme's typography and colors into scope, which is where
    // subtitle1, caption, body2 and the color names below come from.
    EloTheme.typography.run {
        EloTheme.colors.run {
            Column(
                modifier
                    .padding(horizontal = 30.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.game_profile_not_my_language_dialog_headline),
                        color = contentColor,
                        style = subtitle1
                    )

                    LanguageFlag(
                        language,
                        Modifier
                            .padding(horizontal = 4.dp)
                            .size(18.dp)
                    )

                    Text(
                        text = locale.displayLanguage,
                        color = contentColor,
                        style = subtitle1
                    )
                }

                // The game package's name is formatted into the subline string.
                Text(
                    text = stringResource(R.string.game_profile_not_my_language_dialog_subline, gamePackage.name),
                    color = neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = caption
                )

                GameIcon(
                    gamePackage.iconUrl,
                    Modifier
                        .padding(top = 12.dp)
                        .size(80.dp)
                )

                // This message and the positive button both insert the same display language, so
                // they always name the same language.
                Text(
                    text = stringResource(R.string.game_profile_not_my_language_dialog_message, locale.displayLanguage),
                    color = contentColor,
                    textAlign = TextAlign.Center,
                    style = body2
                )

                // The filled button confirms with true; the text button below declines with false.
                EloButton(
                    onClick = { onClick(true) },
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth()
                ) {
                    Text(stringResource(R.string.game_profile_not_my_language_dialog_positive_button, locale.displayLanguage))
                }

                EloTextButton(
                    onClick = { onClick(false) },
                    text = stringResource(R.string.game_profile_not_my_language_dialog_negative_button),
                    color = secondaryColor,
                    modifier = Modifier.padding(top = 6.dp)
                )
            }
        }
    }
}
