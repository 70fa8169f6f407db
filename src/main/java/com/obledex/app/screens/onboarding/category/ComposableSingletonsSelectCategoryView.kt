/*
 * Renders the onboarding category list header and picks its headline and subline text from the
 * finished flag.
 */
package com.obledex.app.screens.onboarding.category

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.feature.legacy.R

/**
 * Both strings follow the same flag: true shows the finished pair and false shows the search-games
 * pair, so the two never mix.
 */
internal val `lambda-1`: @Composable (Boolean) -> Unit = { finished ->
    ListHeaderView(stringResource( if (finished) R.string.onboarding_select_category_finished_headline else R.string.onboarding_select_category_search_games_headline), subline = stringResource( if (finished) R.string.onboarding_select_category_finished_subline else R.string.onboarding_select_category_search_games_subline))
}
