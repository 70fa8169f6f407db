/*
 * Shows a dialog where the user picks one language for a named game from a list of language codes.
 * Each row shows a flag and the locale's display name. rememberChooseGameLanguage keeps an open
 * flag in remembered state and returns it, so callers show the dialog by setting that flag to
 * true. ChooseGameLanguage does not close itself: it reports either a chosen code or null for
 * Cancel. The wrapper closes the dialog in both cases and passes only non-null codes on to its own
 * callback.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.feature.gamestart.R

import java.util.Locale

/**
 * Must run on every recomposition, because the dialog only appears while this function sees the
 * flag as true. The flag starts false and survives recompositions through remember.
 */
@Composable
fun rememberChooseGameLanguage(gameName: String, languages: List<String>, onClick: (String) -> Unit): MutableState<Boolean> {
    val isOpen = remember { mutableStateOf(false) }
    if (isOpen.value) {
        // Dismissing from outside the content only clears the flag; the caller's onClick is never
        // invoked on this path.
        EloDialog(onDismissRequest = { isOpen.value = false }) {
            ChooseGameLanguage(
                gameName = gameName,
                languages = languages,
                onClick = { language ->
                    isOpen.value = false
                    language ?: return@ChooseGameLanguage
                    onClick(language)
                }
            )
        }
    }
    return isOpen
}

/**
 * Holds no state. onClick receives a row's language code or null from Cancel, and closing is left
 * to the caller.
 */
@Composable
fun ChooseGameLanguage(
    gameName: String,
    languages: List<String>,
    modifier: Modifier = Modifier,
    onClick: (String?) -> Unit
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    Column(
        modifier = modifier.padding(vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.game_profile_choose_language_dialog_headline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            color = colors.contentColor,
            textAlign = TextAlign.Center,
            style = typography.subtitle1
        )
        Text(
            text = stringResource(R.string.game_profile_choose_language_dialog_subline, gameName),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            color = colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = typography.caption
        )
        LazyColumn(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth()
        ) {
            // Each code becomes its own lazy item with no key, so a duplicated code appears as a
            // duplicated row.
            languages.forEach { language ->
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp)
                            .clickable { onClick.invoke(language) }
                            .padding(horizontal = 30.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        LanguageFlag(language = language, modifier = Modifier.size(22.dp))
                        Text(
                            text = Locale(language).displayLanguage,
                            modifier = Modifier.padding(start = 12.dp),
                            color = colors.contentColor,
                            style = typography.body2
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Reports null, which the wrapper treats as close-without-choice.
            EloTextButton(
                onClick = { onClick.invoke(null) },
                text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_cancel),
                color = colors.secondaryColor
            )
        }
    }
}
