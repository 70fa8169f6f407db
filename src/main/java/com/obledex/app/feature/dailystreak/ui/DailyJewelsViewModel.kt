/*
 * Drives the daily jewel streak screen. On creation it loads the streak once. Then, each time the
 * signed-in user's premium flag changes, it rebuilds the day list, the offered action and the
 * jewel balance into a Loaded state. Events are reduced only once the state is Loaded: Collect
 * marks today's reward as taken, claims it and leaves the screen after ten seconds, while
 * StartNewSeries resets the streak in the background and flags collecting until the new days
 * arrive. A Boolean navigation argument turns on dummy mode, which fakes the streak count and
 * skips the claim and reset use cases.
 */
package com.obledex.app.feature.dailystreak.ui

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak
import com.obledex.app.feature.dailystreak.domain.model.JewelsStreakAction
import com.obledex.app.feature.dailystreak.domain.usecase.ClaimDailyJewelsStreakRewardUseCase
import com.obledex.app.feature.dailystreak.domain.usecase.GetDailyJewelsStreakUseCase
import com.obledex.app.feature.dailystreak.domain.usecase.StartNewDailyJewelsStreakUseCase
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull

class DailyJewelsViewModel(
    val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val getHoldings: GetHoldingsUseCase,
    private val getDailyJewelsStreak: GetDailyJewelsStreakUseCase,
    private val claimDailyJewelsStreakReward: ClaimDailyJewelsStreakRewardUseCase,
    private val startNewDailyJewelsStreak: StartNewDailyJewelsStreakUseCase,
    private val applicationScope: ApplicationScope,
    private val navigator: EloNavigation,
) : AbstractStateReducerFlowViewModel<DailyJewelsViewModel.State, DailyJewelsViewModel.Event>(State.Loading), ScreenViewModel {
    private val logger = EloLogger()
    /**
     * Any argument that is not a Boolean, including null, leaves dummy mode off.
     */
    private val isDummy = destination.args as? Boolean ?: false

    init {
        coroutineScope.launch {
            val currentInstant = EloClock.now()
            val streak = getDailyJewelsStreak().let { streak ->
                if (isDummy) {
                    // Dummy streak that is 4 days
                    streak.copy(streakCount = 4)
                } else streak
            }
            // Missed status is computed once from the load-time instant, so later premium changes
            // reuse it rather than checking the clock again.
            val isStreakMissed = streak.isStreakMissed(currentInstant)
            // Keying on premium means only a premium change re-emits, and collectLatest cancels a
            // rebuild still fetching jewels when a newer user arrives.
            actorManager.actorUser.filterNotNull().distinctUntilChangedBy { it.premium }.collectLatest { actor ->
                val days = mapStreakToDays(streak, actor, isStreakMissed)
                // Non-premium users who missed a day are offered a rescue. Everyone else gets a
                // collect action worth the entry at index streakCount, so a streakCount of 4 reads
                // the fifth entry.
                val action = if (isStreakMissed && !actor.premium) JewelsStreakAction.Rescue else {
                    JewelsStreakAction.Collect(
                        AssetAction(AssetActionId.DailyJewels, mapOf<Asset, Long>(Asset.Jewel to streak.jewels[streak.streakCount].count.toLong()))
                    )
                }
                val jewels = getJewels()
                // The first emission builds Loaded with the fetched balance. Later emissions keep
                // the existing jewels, streakCount, collecting and collected values and replace
                // only the user-dependent fields.
                updateState { state ->
                    if (state !is State.Loaded) {
                        State.Loaded(actor, streak.streakCount, days, action, jewels, isRescuedEloPlusStreak = isStreakMissed && actor.premium)
                    } else {
                        state.copy(actor = actor, days = days, action = action, isRescuedEloPlusStreak = isStreakMissed && actor.premium)
                    }
                }
            }
        }
    }

    /**
     * Turns each reward entry into a Day numbered from one. The default missed flag checks the
     * streak without an explicit instant.
     */
    fun mapStreakToDays(streak: DailyJewelsStreak, actor: User, isStreakMissed: Boolean = streak.isStreakMissed()): List<Day> {
        return streak.jewels.mapIndexed { index, currencyAmount ->
            val day = index + 1
            // Every fifth day is marked extra: index 4 gives day 5, and index 9 gives day 10.
            val extra = index > 0 && day % 5 == 0
            // Branch order matters. Days before streakCount stay Collected even when the streak is
            // missed, and a missed non-premium user sees every later day as Missed. Otherwise the
            // day at streakCount is Today or TodayMissedContinue. For example, with streakCount 2
            // and no miss, indices 0 and 1 are Collected, 2 is Today and the rest are Collectable.
            val state = when {
                index < streak.streakCount -> Day.State.Collected
                isStreakMissed && !actor.premium -> Day.State.Missed
                index == streak.streakCount -> if (isStreakMissed) Day.State.TodayMissedContinue else Day.State.Today
                else -> Day.State.Collectable
            }
            // Doubling applies only to premium users, and only on entries flagged double.
            Day(day, currencyAmount.count, actor.premium && currencyAmount.double, extra, state)
        }
    }

    /**
     * Returns the count of the first Jewel holding, or 0 when there is none.
     */
    private suspend fun getJewels(fresh: Boolean = false) = getHoldings(fresh).firstNotNullOfOrNull { if (it.asset == Asset.Jewel) it.count.toInt() else null } ?: 0

    /**
     * Events that arrive while Loading are dropped by returning the state unchanged.
     */
    override fun reduce(state: State, event: Event): State {
        return if (state is State.Loaded) reduce(state, event) else state
    }

    private fun reduce(state: State.Loaded, event: Event): State {
        return when (event) {
            Event.Collect -> {
                // The collected flag stops a repeated Collect from claiming twice.
                if (!state.collected) {
                    if (!isDummy) {
                        // The claim runs in the application scope, so leaving the screen does not
                        // stop it. A failure is written to the destination's result as an error
                        // and logged.
                        applicationScope.launch {
                            runCatching { claimDailyJewelsStreakReward() }.onFailure { error ->
                                destination.result?.value = NavigationResult.Error(error)
                                logger.error(error) { "unable to claim daily jewels streak" }
                            }
                        }
                    }
                    // The screen navigates back after ten seconds whether or not the claim
                    // succeeded.
                    coroutineScope.launch {
                        delay(10.seconds)
                        navigator.goBack(destination)
                    }
                    // Today's Day becomes Collected and its jewels are added to the balance
                    // locally, without refreshing holdings. When there is no today day, only the
                    // flag is set.
                    return state.today?.let { today ->
                        val updatedDays = state.days.map { day ->
                            if (day.state == Day.State.Today || day.state == Day.State.TodayMissedContinue) day.copy(state = Day.State.Collected) else day
                        }
                        state.copy(days = updatedDays, jewels = state.jewels + today.jewels, collected = true)
                    } ?: state.copy(collected = true)
                } else state
            }

            Event.StartNewSeries -> {
                coroutineScope.launch {
                    // In dummy mode the current streak is reused with a count of zero instead of
                    // starting a new one.
                    val streak = if (isDummy) getDailyJewelsStreak().copy(streakCount = 0) else startNewDailyJewelsStreak()
                    val days = mapStreakToDays(streak, state.actor)
                    val action = AssetAction(AssetActionId.DailyJewels, mapOf<Asset, Long>(Asset.Jewel to streak.jewels[streak.streakCount].count.toLong()))
                    // Only a still-Loaded state is updated. The new seriesId is the value at event
                    // time plus one.
                    updateState { current ->
                        if (current is State.Loaded) {
                            current.copy(streakCount = streak.streakCount, days = days, action = JewelsStreakAction.Collect(action), collecting = false, seriesId = state.seriesId + 1)
                        } else null
                    }
                }
                // collecting is set at once and cleared by the background update above.
                state.copy(collecting = true)
            }
        }
    }

    override fun handleBack(): Boolean {
        return true
    }

    sealed class State {
        object Loading : State()

        data class Loaded(
            val actor: User,
            val streakCount: Int,
            val days: List<Day>,
            val action: JewelsStreakAction,
            val jewels: Int,
            val collecting: Boolean = false,
            val collected: Boolean = false,
            val isRescuedEloPlusStreak: Boolean = false,
            val seriesId: Int = 0,
        ) : State() {
            /**
             * Null when every day is Collected or Missed, for example for a non-premium user with
             * a missed streak.
             */
            val today = days.firstOrNull { it.state == Day.State.Today || it.state == Day.State.TodayMissedContinue }
            val streakDay = days.getOrNull(streakCount)
            /**
             * Sums jewels times multiplier over days not yet collected, so a doubled day of 10
             * counts as 20.
             */
            val remainingCollectableJewels = days.sumOf { if (it.state != Day.State.Collected) it.jewels * it.multiplier else 0 }
        }
    }

    data class Day(
        val day: Int,
        val jewels: Int,
        val double: Boolean,
        val extra: Boolean,
        val state: State,
    ) {
        val multiplier = if (double) 2 else 1
        /**
         * Integer division rounds odd doubled counts down, so 15 gives 7.
         */
        val unmultipliedJewels = if (double) jewels / 2 else jewels

        enum class State {
            Collected,
            Today,
            Collectable,
            Missed,
            TodayMissedContinue,
        }
    }

    sealed class Event {
        object Collect : Event()
        object StartNewSeries : Event()
    }
}
