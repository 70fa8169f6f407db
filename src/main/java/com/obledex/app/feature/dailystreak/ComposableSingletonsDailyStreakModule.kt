/*
 * Keeps one shared composable lambda that renders DailyJewels, reused instead of recreated.
 */
package com.obledex.app.feature.dailystreak

import androidx.compose.runtime.Composable
import com.obledex.app.feature.dailystreak.ui.DailyJewels

object ComposableSingletonsDailyStreakModule {

    internal val lambda: @Composable () -> Unit = {
        DailyJewels()
    }

}
