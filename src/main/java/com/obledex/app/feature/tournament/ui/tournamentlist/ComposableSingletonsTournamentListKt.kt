/*
 * Holds three composable lambdas that each draw one row inside a lazy list: the tournament list
 * headline, a divider, and the finished-tournaments headline. Because they are vals of an object,
 * each lambda is a single instance that is reused on every recomposition.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.feature.events.R

/**
 * Static lambda instances for the tournament list.
 */
internal object `ComposableSingletons$TournamentListKt` {
    /**
     * Headline row for the tournament list; the argument-free PaddingValues() sets all padding to
     * zero.
     */
    val `lambda$-1018641016`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.tournament_list_headline),
            paddingValues = PaddingValues()
        )
    }
    val `lambda$-2046802703`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }
    /**
     * Uses the same zero-padded header layout as the first lambda, but with the
     * finished-tournaments headline.
     */
    val `lambda$-23303152`: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            stringResource(R.string.tournament_list_finished_headline),
            paddingValues = PaddingValues()
        )
    }
}
