/*
 * Shows a dialog that lets the player start a puzzle in one of its content languages, and hands
 * back the open state so the caller opens it by setting that state to true. A list with exactly
 * one language gets a confirmation layout that names it. Any other list gets one priced button per
 * language. Every button, including the decline button, closes the dialog through the same
 * callback, and onPlay only ever receives a non-null language code.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.feature.events.R

import java.util.Locale

/**
 * Returns the remembered flag, and the caller opens the dialog by writing true to it. While
 * contentLanguages is null nothing is drawn, even if the flag is true. An empty list takes the
 * multi-language branch and shows only the decline button.
 */
@Composable
fun choosePuzzleLanguage(
    contentLanguages: List<Language>?,
    price: AssetPrice?,
    onPlay: (String?) -> Unit,
): MutableState<Boolean> {
    // remember returns the same state object on every recomposition, so the caller's writes to the
    // returned flag reach this check.
    val isDialogOpen = remember { mutableStateOf(false) }
    if (isDialogOpen.value && contentLanguages != null) {
        // Dismissing by tapping outside or pressing back only closes the dialog and never calls
        // onPlay.
        EloDialog(onDismissRequest = { isDialogOpen.value = false }) {
            // The first() calls in ShowLanguageDialog are reached only through this branch, where
            // the list holds exactly one entry.
            if (contentLanguages.size == 1) {
                ShowLanguageDialog(contentLanguages, price) { language ->
                    isDialogOpen.value = false

                    // A null code means the player declined, so the dialog closes but no play
                    // starts.
                    language?.run {
                        onPlay(this)
                    }
                }
            } else {
                ChooseLanguagesDialog(contentLanguages, price) { language ->
                    isDialogOpen.value = false

                    language?.run {
                        onPlay(this)
                    }
                }
            }

        }
    }
    return isDialogOpen
}


/**
 * Asks the player to confirm the only available language. The callback receives that language's
 * code, or null when the player declines.
 */
@Composable
private fun ShowLanguageDialog(
    contentLanguages: List<Language>, price: AssetPrice?,
    onClick: (String?) -> Unit
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // The name is localised for the device, so a French locale shown on an English device reads
    // "French".
    val contentLanguage =
        contentLanguages.first().locale.getDisplayLanguage(Locale.getDefault())
    // The two padding calls add up to 24dp on the top and sides and 12dp at the bottom.
    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 24.dp, end = 0.dp, bottom = 12.dp)
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(
                R.string.daily_puzzle_join_dialog_x_title,
                contentLanguage
            ),
            modifier = Modifier.fillMaxWidth(),
            color = colors.contentColor,
            style = typography.subtitle1
        )
        Text(
            text = stringResource(
                R.string.daily_puzzle_join_dialog_info,
                contentLanguage
            ),
            modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
            color = colors.contentColor,
            style = typography.body2
        )
        // With a null price the button gets no cost.
        ButtonWithCost(
            text = {
                Text(text = stringResource(R.string.daily_puzzle_play_with_language, contentLanguage))
            },
            modifier = Modifier
                .padding(
                    top = 20.dp,
                )
                .fillMaxWidth(),
            cost = price?.let { Cost.Price(it) },
            onClick = { onClick(contentLanguages.first().code) },
        )

        // Declining reports null, which choosePuzzleLanguage treats as closing without playing.
        EloTextButton(
            { onClick(null) },
            stringResource(R.string.daily_puzzle_join_dialog_no_thanks),
            colors.secondaryColor,
            modifier = Modifier
                .padding(
                    top = 12.dp,
                )
        )
    }
}

/**
 * Lists one button per language, and each button reports that language's code. The decline button
 * reports null.
 */
@Composable
private fun ChooseLanguagesDialog(
    contentLanguages: List<Language>,
    price: AssetPrice?,
    onClick: (String?) -> Unit
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // The outer column has no side padding; the texts and the button list each pad themselves by
    // 24dp, while the decline button stays unpadded at the sides.
    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 24.dp, end = 0.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.puzzle_languages_choose_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            color = colors.contentColor,
            style = typography.subtitle1
        )
        Text(
            text = stringResource(R.string.puzzle_languages_choose_message),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .padding(horizontal = 24.dp),
            color = colors.neutralDarkColor,
            style = typography.body2
        )

        // spacedBy puts 12dp between each pair of language buttons, with none before the first.
        Column(
            modifier = Modifier
                .padding(top = 20.dp)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Every language button shows the same price, since one price is passed in for the
            // whole list.
            contentLanguages.forEach { language ->
                val contentLanguage =
                    language.locale.getDisplayLanguage(Locale.getDefault())

                ButtonWithCost(
                    text = {
                        LanguageFlag(language, modifier = Modifier.align(Alignment.CenterStart).size(18.dp))
                        Text(
                            text = contentLanguage,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    cost = price?.let { Cost.Price(it) },
                    onClick = { onClick(language.code) }
                )
            }
        }


        // Same decline action as in the single-language layout: it reports null and closes the
        // dialog.
        EloTextButton(
            { onClick(null) },
            stringResource(R.string.daily_puzzle_join_dialog_no_thanks),
            colors.secondaryColor,
            modifier = Modifier
                .padding(
                    top = 12.dp,
                )
        )
    }
}
