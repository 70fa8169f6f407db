/*
 * Shows a tappable banner asking the user to choose a game language, with a headline and subline
 * on the left and the flag for the given language on the right. Any tap on the row goes to
 * onClick, so the caller decides what choosing a language does.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.feature.gamestart.R

@Composable
fun GameLanguageBanner(
    language: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // Background and clickable come before padding, so both the coloured area and the tap target
    // include the padding.
    Row(
        modifier.background(colors.warningColor2)
            .clickable { onClick() }
            .padding(top = 8.dp, bottom = 8.dp, start = 20.dp, end = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text all width the flag leaves free, so long text wraps instead of
        // pushing the flag out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.game_profile_choose_language_headline),
                color = colors.baseColor,
                style = typography.button,
            )
            Text(
                text = stringResource(R.string.game_profile_choose_language_subline),
                color = colors.baseColor,
                style = typography.caption,
            )
        }
        Box {
            // Padding precedes size, so the 4 dp gap sits outside the 36 dp flag, making its slot
            // 40 dp wide.
            LanguageFlag(
                language,
                Modifier.padding(start = 4.dp)
                    .size(36.dp),
            )
        }
    }
}
