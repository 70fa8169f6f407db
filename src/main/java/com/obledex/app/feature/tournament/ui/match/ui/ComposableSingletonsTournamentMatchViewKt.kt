/*
 * Holds four fixed composable lambdas for the match screen: two row contents that pair an 18 dp
 * icon with a label padded 4 dp after it, and two text-only slots showing surrender strings.
 * Because they are object fields, each lambda is created once and reused wherever it is passed.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

internal object ComposableSingletonsTournamentMatchViewKt {

    /**
     * The quit content places the close icon before the fullscreen quit text; the icon has a null
     * content description, so the adjacent text is the only label.
     */
    internal val `lambda$_1752874509`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_close),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Text(
            text = stringResource(com.obledex.app.feature.events.R.string.fullscreen_game_quit),
            modifier = Modifier.padding(start = 4.dp),
        )
    }

    /**
     * Text-only slot that shows the surrender message string.
     */
    internal val `lambda$215200171`: @Composable () -> Unit = {
        Text(text = stringResource(com.obledex.app.feature.events.R.string.tournament_match_surrender_message))
    }

    /**
     * Text-only slot that shows the surrender title string.
     */
    internal val `lambda$1252316748`: @Composable () -> Unit = {
        Text(text = stringResource(com.obledex.app.feature.events.R.string.tournament_match_surrender_title))
    }

    /**
     * Same layout as the quit content, but with the reload icon and the reload string.
     */
    internal val `lambda$2055347004`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_reload),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Text(
            text = stringResource(com.obledex.app.feature.events.R.string.tournament_match_reload),
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}
