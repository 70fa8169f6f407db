/*
 * Holds four composable header blocks for a lazy list. Each renders a ListHeaderView titled from a
 * string resource, and callers use them as item content in a LazyItemScope.
 */
package com.obledex.app.feature.puzzle.ui.puzzlelist

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.feature.events.R

// Section headers of the puzzle list.
internal object ComposableSingletonsPuzzleListKt {
    /**
     * Only this header passes an empty PaddingValues, giving it zero padding; the other three
     * leave ListHeaderView's padding at its default.
     */
    internal var `lambda$-1849609850`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.puzzle_list_headline),
            paddingValues = PaddingValues()
        )
    }

    internal var `lambda$610327627`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.puzzle_list_events_headline)
        )
    }

    internal var `lambda$-1461559692`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.puzzle_list_played_headline)
        )
    }

    internal var `lambda$-1225389869`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.puzzle_list_joined_headline)
        )
    }
}
