/*
 * Renders a centered, stateless info screen about the first league entry: a headline, an
 * illustration, explanatory text and two text buttons. All text comes from string resources. The
 * first button opens an external FAQ page by turning the address into a view intent and starting
 * it from the current context. The second closes the screen through the injected navigation's
 * goBack.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.events.R
import org.koin.compose.koinInject

/**
 * Explanations about the first league entry.
 */
@Composable
fun FirstLeagueInfo() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.first_league_info_headline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1,
            textAlign = TextAlign.Center,
        )

        // aspectRatio(2f) makes the height half the available width, so a 360dp-wide column yields
        // a 180dp-tall image.
        EloImage(
            data = EloEmptyStateUris.opengames,
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .aspectRatio(2f),
        )

        // The top padding comes before fillMaxWidth, so it adds space above the text. The
        // horizontal padding comes after it and insets the text by 30dp on each side. Unlike the
        // headline, this text sets no textAlign, so it keeps the default alignment.
        Text(
            text = stringResource(R.string.first_league_info_text),
            modifier = Modifier
                .padding(top = 15.dp)
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.body2,
        )

        // LocalContext.current can only be read during composition, so the context is captured
        // here for the click lambda to use.
        val context = LocalContext.current
        EloTextButton(
            onClick = { context.startActivity("https://www.boardapp.example/faq#puzzle".asActionViewIntent()) },
            text = stringResource(R.string.first_league_info_button),
            color = EloTheme.colors.secondaryColor,
            modifier = Modifier.padding(top = 12.dp),
        )

        // Resolved from Koin during composition and captured by the close button's lambda.
        val navigation = koinInject<EloNavigation>()

        // The close label comes from the foundation module's resources, not this feature's R.
        EloTextButton(
            onClick = { navigation.goBack() },
            text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_close),
            color = EloTheme.colors.secondaryColor,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}
