/*
 * Holds two fixed lazy-list item lambdas: a divider with 15 dp of top padding and a 24 dp spacer.
 * Each is a top-level value, so it is created once and reused.
 */
package com.obledex.app.feature.groups.ui.profile.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider

internal val profileDividerItem: @Composable LazyItemScope.() -> Unit =
    {
        EloDivider(modifier = Modifier.padding(top = 15.dp))
    }

/**
 * The spacer has a height modifier only, so it adds 24 dp of empty vertical space.
 */
internal val profileBottomSpacerItem: @Composable LazyItemScope.() -> Unit =
    {
        Spacer(modifier = Modifier.height(24.dp))
    }
