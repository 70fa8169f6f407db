package com.obledex.app.game.gamecardv2.ui.teaser

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.obledex.app.game.R

/**
 * Same lambda type as the other teaser buttons, so it can be used wherever they are.
 */
internal val replaceBookmarkTeaserButton: @Composable BoxScope.() -> Unit = {
    Text(
        stringResource(R.string.replace_bookmark_teaser_button),
        textAlign = TextAlign.Center,
    )
}
