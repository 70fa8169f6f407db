/*
 * Decides when to show the account transfer screen and shows it. invoke combines four flows:
 * whether that screen is on the backstack, the user's transfer option, the last-presented time
 * with the ask-later count from preferences, and the enabled configuration, held back until its
 * start date. Each new combination cancels the previous wait, computes a fresh delay and then
 * launches present on the application scope. updatePresentationDate writes the timestamp that
 * feeds back into the preferences flow. Collection stops once the option becomes Transfer.
 */
package com.obledex.app.feature.accounttransfer.domain.usecases

import androidx.annotation.VisibleForTesting
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.longPreferencesKey
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.accounttransfer.domain.models.DataTransferOption
import com.obledex.app.feature.accounttransfer.domain.models.asDataTransferOption
import com.obledex.app.feature.accounttransfer.domain.models.isDelete
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class PresentAccountTransferUseCase(
    private val getAccountTransferConfiguration: GetAccountTransferConfigurationUseCase,
    private val navigator: EloNavigation,
    private val preferencesDataStore: PreferencesDataStore,
    private val awaitScreen: AwaitScreenUseCase,
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
) {

    private val logger = EloLogger()

    /**
     * Stored as epoch millis by updatePresentationDate and read back in invoke as a ZonedDateTime.
     */
    @VisibleForTesting
    internal val lastPresentedPreferencesKey = longPreferencesKey("account_transfer_last_presented")

    suspend operator fun invoke() {
        logger.debug { "invoke" }

        // Reads only the current user value, so a null user or option does not return early and
        // falls through to the flow logic.
        val preCheckOption: DataTransferOption? = actorManager.actorUser.value
            ?.dataTransferOption
            ?.asDataTransferOption()

        // Skip if already transferred
        if (preCheckOption == DataTransferOption.Transfer) {
            logger.debug { "precheck: $preCheckOption" }
            return
        }

        // A missing ask-later count counts as 0; distinctUntilChanged keeps edits to unrelated
        // preferences from restarting the scheduling.
        val lastPresented = preferencesDataStore.data
            .map {
                val lastPresentedRaw: Long? = it[lastPresentedPreferencesKey]
                val lastPresented: ZonedDateTime? = lastPresentedRaw?.toZonedDateTime()
                val askLaterCount: Int = it[SetDataTransferOptionUseCase.AskLaterCountPreferencesKey] ?: 0

                lastPresented to askLaterCount
            }
            .distinctUntilChanged()

        // True while AccountTransfer is anywhere on the backstack, not only on top.
        val isPresenting = navigator.navigatorController.state
            .map { state -> state.backstack.any { it.name == ScreenName.AccountTransfer } }
            .distinctUntilChanged()

        val option = actorManager.actorUser
            .filterNotNull()
            .map { user -> user.dataTransferOption?.asDataTransferOption() }
            .distinctUntilChanged()

        // transformLatest cancels a pending start-date wait when a newer configuration arrives; a
        // start date already in the past gives a non-positive delay, which returns immediately.
        val configurationFlow = getAccountTransferConfiguration()
            .filter { it.enabled }
            .transformLatest {
                val now = EloClock.currentTimeMillis()
                val startDate = it.startDate.epochMillis
                delay(startDate - now)
                emit(it)
            }
            .distinctUntilChanged()

        // combine emits only after all four flows have emitted once, so nothing is scheduled until
        // a non-null user exists and an enabled configuration has started.
        combine(isPresenting, option, lastPresented, configurationFlow) { presenting, transferOption, presented, config ->
            (presenting to transferOption) to (presented to config)
        }
            .transformLatest {
                val (isPresenting, option) = it.first
                val (lastPresentedInfo, configuration) = it.second
                val (lastPresented, askLaterCount) = lastPresentedInfo

                logger.debug {
                    "OnCombine: presenting=$isPresenting; " +
                        "option=$option; " +
                        "lastPresented=$lastPresented; " +
                        "askLaterCount=$askLaterCount"
                }

                // && binds tighter than ||, so presentation is skipped while the screen is shown,
                // or when a non-null option is neither AskLater nor a delete option.
                val skipPresentation = isPresenting ||
                    option != null &&
                    option != DataTransferOption.AskLater &&
                    !option.isDelete

                if (!skipPresentation) {
                    if (option != null && option.isDelete) {
                        // Setting milli-of-day to 1 moves to the start of today; if the screen was
                        // already presented today, the candidate moves to tomorrow.
                        var presentationDate = EloClock.now()
                            .with(ChronoField.MILLI_OF_DAY, 1L)
                        if (lastPresented != null && presentationDate.epochDay == lastPresented.epochDay) {
                            presentationDate = presentationDate.plusDays(1)
                        }

                        // For example, 10 days left gives 10 % 3 = 1, so 1 day is added and 9 days
                        // remain; 8 days left adds 2, leaving 6. With 3 or fewer days left, or an
                        // exact multiple of 3, nothing is added.
                        val daysToNotify = configuration.lastDeletionDate.epochDay - presentationDate.epochDay
                        // Align the presentation date to a multiple of 3 days before the last deletion date
                        val daysToAdd = if (daysToNotify > 3L && daysToNotify % 3L != 0L) {
                            daysToNotify % 3L
                        } else {
                            0L
                        }
                        presentationDate = presentationDate.plusDays(daysToAdd)
                        val presentationMillis = presentationDate.epochMillis
                        val nowMillis = EloClock.currentTimeMillis()
                        val delayDuration = (presentationMillis - nowMillis).milliseconds
                        logger.debug { "OnResumed: delaying by $delayDuration; presentationDate=$presentationDate" }

                        delay(delayDuration)
                    } else if (option == DataTransferOption.AskLater) {
                        // For AskLater, the wait runs until the last deletion date.
                        val delayMs = (configuration.lastDeletionDate.epochMillis) - EloClock.currentTimeMillis()
                        logger.debug { "OnResumed: delaying by ${delayMs.milliseconds}" }

                        delay(delayMs)
                    } else {
                        // Only a null option reaches here. A count of 0 gives index -1, which
                        // getOrNull turns into a zero interval. A count of 2 with two intervals
                        // waits the second interval after the last presentation. In both cases the
                        // wait is capped at the last deletion date. Once the index reaches the
                        // list size, no wait is applied.
                        val intervalIndex = askLaterCount - 1
                        if (intervalIndex < configuration.postponeIntervals.size) {
                            val interval: Duration = configuration.postponeIntervals
                                .getOrNull(intervalIndex)
                                ?: 0.seconds

                            val startDate = (lastPresented ?: configuration.startDate)

                            var delayMs = (startDate.epochMillis + interval.inWholeMilliseconds)
                            delayMs = minOf(delayMs, configuration.lastDeletionDate.epochMillis)
                            delayMs -= EloClock.currentTimeMillis()

                            logger.debug { "OnResumed: delaying by ${delayMs.milliseconds}" }
                            delay(delayMs)
                        }
                    }

                    // Launched in the application scope so that a later combined emission, which
                    // cancels this block, does not cancel a presentation already under way.
                    applicationScope.launch {
                        present()
                    }
                }

                // The emitted option lets takeWhile end the whole collection when it becomes
                // Transfer.
                emit(option)
            }
            .takeWhile { it != DataTransferOption.Transfer }
            .collect()
    }

    @VisibleForTesting
    internal suspend fun present() {
        logger.debug { "present" }

        // Suspends until the current destination is not Loading, Subscription or AccountTransfer,
        // so the screen never stacks on top of those.
        awaitScreen { !listOf(ScreenName.Loading, ScreenName.Subscription, ScreenName.AccountTransfer).contains(it.destination.screenName) }

        val navigationResult = navigationResult()
        navigator.navigate(
            screenName = ScreenName.AccountTransfer,
            result = navigationResult,
        )
        // Suspends until the screen reports a result other than Initial, or the result flow
        // completes.
        navigationResult.firstOrNull { it !is NavigationResult.Initial }
    }

    suspend fun updatePresentationDate() {
        // This edit makes the lastPresented flow emit again, which re-runs the scheduling in
        // invoke.
        preferencesDataStore.edit {
            it[lastPresentedPreferencesKey] = EloClock.currentTimeMillis()
        }
    }
}
