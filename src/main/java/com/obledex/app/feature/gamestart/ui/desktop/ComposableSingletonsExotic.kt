/*
 * Holds a prebuilt composable lambda for the exotics section heading with a LazyItemScope
 * receiver, so it can be passed directly as lazy list item content; its text is resolved from
 * string resources on each composition.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.gamestart.R

internal val exoticSectionHeadline: @Composable LazyItemScope.() -> Unit = {
    Headline(
        text = stringResource(id = R.string.game_start_section_exotics),
        modifier = Modifier.padding(
            vertical = 3.dp,
        ),
    )
}
