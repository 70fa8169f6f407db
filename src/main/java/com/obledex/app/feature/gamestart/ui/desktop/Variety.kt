package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.gamestart.R

/**
 * The suppression is needed because this val holds a composable lambda but uses a function-style
 * PascalCase name.
 */
@Suppress("ktlint:standard:function-naming")
internal val VarietyHeadlineItem: @Composable LazyItemScope.() -> Unit = {
    Headline(
        stringResource(R.string.variety_headline),
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 3.dp)
    )
}
