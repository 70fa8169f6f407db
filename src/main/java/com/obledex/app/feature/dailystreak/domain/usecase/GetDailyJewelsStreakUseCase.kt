/*
 * Builds the user's daily jewels streak. It picks the reward list for the user's tier, marks
 * premium days that are exactly double the basic reward, and derives the streak count and date.
 * The config id comes from the user's existing streak. Without a streak or config id, a built-in
 * fallback config is used. The no-argument invoke resolves the acting user and delegates.
 */
package com.obledex.app.feature.dailystreak.domain.usecase

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak
import com.obledex.app.feature.dailystreak.domain.model.DailyStreakConfig
import com.obledex.app.feature.dailystreak.domain.repository.DailyStreakConfigRepository

class GetDailyJewelsStreakUseCase(
    private val actorManager: ActorManager,
    private val dailyStreakConfigRepository: DailyStreakConfigRepository,
) {

    companion object {

        /**
         * 25 days: indices 4, 9, 14, 19 and 24 give 15, 20, 25, 30 and 35; every other day gives
         * 10. With [elo] every value is doubled.
         */
        private fun dummyJewels(elo: Boolean) = (0..24).map {
            (if ((it + 1) % 5 == 0 && it > 1) (it / 5) * 5 + 15 else 10) * (if (elo) 2 else 1)
        }

        /**
         * This config is built anew on each access, with basic and doubled lists.
         */
        private val dummyConfig
            get() = DailyStreakConfig(
                "dummy",
                dummyJewels(false),
                dummyJewels(true),
            )

    }

    suspend operator fun invoke(): DailyJewelsStreak = invoke(actorManager.actorUser())

    suspend operator fun invoke(actorUser: User): DailyJewelsStreak {
        val dailyStreak = actorUser.dailyStreak
        val config = config(actorUser)
        val rewardsBasic = config.jewelsBasic
        val rewards = if (actorUser.premium) config.jewelsPlus else rewardsBasic
        val now = EloClock.now()
        // With the fallback config, a premium user's fifth day gives 30 against a basic 15, so
        // double is true. Streak index 0 means a count of 1, and no streak means 0. The stored
        // date is shifted to the clock's zone, or is now when there is no streak.
        return DailyJewelsStreak(
            jewels = rewards.mapIndexed { i, v ->
                DailyJewelsStreak.Jewels(
                    count = v,
                    double = actorUser.premium && v == (rewardsBasic[i] * 2),
                )
            },
            streakCount = dailyStreak?.let { it.index + 1 } ?: 0,
            date = dailyStreak
                ?.date
                ?.withZoneSameInstant(now.zone) ?:
                now,
        )
    }

    private suspend fun config(actorUser: User) =
        actorUser.dailyStreak?.configId?.let { configId ->
            dailyStreakConfigRepository.getConfig(configId)
        } ?:
            dummyConfig

}
