/*
 * Watches the stored show-daily-streak flag and, only while it is true, the daily streak
 * notification stream. A non-null notification then waits until the current screen is not the shop
 * and opens the reward collection screen if the flag is still set. Turning the flag off drops the
 * notification stream through transformLatest. The returned Job runs in the application scope
 * until it is cancelled.
 */
package com.obledex.app.feature.dailystreak.domain.usecase

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.feature.dailystreak.DailyStreakModule

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * Use case that presents the daily streak reward screen when needed, once the user is not in the shop.
 */
class DailyStreakPresenterUserCase(
    val applicationScope: ApplicationScope,
    val dailyStreakNotificationUseCase: DailyStreakNotificationUseCase,
    val navigator: EloNavigation,
    val preferencesDataStore: PreferencesDataStore,
    val awaitScreen: AwaitScreenUseCase,
) {

    operator fun invoke(): Job = preferencesDataStore.data
        .map { it[DailyStreakModule.showDailyStreakKey] ?: false }
        .transformLatest { show ->
            emitAll(
                if (!show) emptyFlow()
                else dailyStreakNotificationUseCase().filterNotNull()
            )
        }
        .onEachLatest {
            // Keeps the reward screen from opening while the shop is showing; any other screen
            // satisfies the predicate.
            awaitScreen { it.name != ScreenName.Shop }
            // The flag is read again because it may have been cleared while waiting for the
            // screen.
            if (preferencesDataStore.data.first()[DailyStreakModule.showDailyStreakKey] ?: false) {
                navigator.navigate(ScreenName.CollectDailyJewelsReward)
            }
        }
        .launchIn(applicationScope)

}
