/*
 * Holds three fixed composable lambdas for a dialog, kept as values so every reference gets the
 * same instance. The title and message each read a tournament string resource. The third shows a
 * loading indicator.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.DialogMessage
import com.obledex.app.compose.ui.DialogTitle
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.feature.tournament.R

@OptIn(ExperimentalAnimationApi::class)
internal object `ComposableSingletons$DoubleDailyRewardKt` {
    internal val `lambda-1`: @Composable () -> Unit = {
        DialogTitle(stringResource(R.string.tournament_shop_double_daily_reward_title))
    }

    internal val `lambda-2`: @Composable () -> Unit = {
        DialogMessage(stringResource(R.string.tournament_shop_double_daily_reward_message))
    }

    /**
     * The AnimatedVisibilityScope receiver lets this be passed as AnimatedVisibility content. The
     * body never uses the scope.
     */
    internal val `lambda-3`: @Composable AnimatedVisibilityScope.() -> Unit = {
        LoadingIndicator()
    }
}
