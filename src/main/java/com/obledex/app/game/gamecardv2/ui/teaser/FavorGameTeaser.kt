package com.obledex.app.game.gamecardv2.ui.teaser

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.game.R

internal val favorGameTeaserTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.favor_game_teaser_title),
        textAlign = TextAlign.Center,
    )
}

/**
 * The BoxScope receiver matches the other teaser buttons.
 */
internal val favorGameTeaserButton: @Composable BoxScope.() -> Unit = {
    Text(
        stringResource(R.string.favor_game_teaser_button),
        textAlign = TextAlign.Center,
    )
}

/**
 * Wrapped in a RowScope lambda so it has the same type as eloPlusLabel and fits wherever that
 * lambda type is expected.
 */
internal val favorGameBookmarkBadge: @Composable RowScope.() -> Unit = {
    BookmarkBadge()
}
