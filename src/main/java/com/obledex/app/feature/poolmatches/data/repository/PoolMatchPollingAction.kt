/*
 * Repeatedly polls pool matches for DefaultPoolMatchManager and stores each result in its
 * poolMatches. Price and reward are fixed once, before the loop starts. After each poll, two
 * racers in the outside scope bump signal: one when a join-pool command gets its matching event,
 * the other after the interval. The loop waits for that bump, cancels the race and polls again.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.AssetReward
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.user.Region
import com.obledex.app.feature.poolmatches.data.repository.DefaultPoolMatchManager.IntermediateData
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

internal class PoolMatchPollingAction(
    private val manager: DefaultPoolMatchManager,
    private val scope: CoroutineScope,
    private val interval: Duration
) : suspend (IntermediateData) -> Unit {
    override suspend fun invoke(source: IntermediateData) {
        manager.apply {
            // Destructuring is positional, so these names must follow the component order of
            // IntermediateData.
            val (user, week, jewelPoolMatchEnabled, pageOffset) = source

            val selectors = listOf(
                RemoteMatchApi.PoolMatchByLanguageAndRegionSelector(
                    region = user.region ?: Region.Global, languages = user.languages, poolDateIsGT = null
                )
            )

            val actions: List<AssetAction> = if (!jewelPoolMatchEnabled) {
                emptyList()
            } else {
                productRepository.queryActions(listOf(AssetActionId.JewelsPool))
            }
            // No action gives a null reward, and an action without Jewel gives zero; for example,
            // assets[Jewel] = 50L gives AssetReward(50, Jewel).
            val reward = if (jewelPoolMatchEnabled) {
                actions.firstOrNull()?.let { action ->
                    AssetReward((action.assets[Asset.Jewel] ?: 0L).toInt(), Asset.Jewel)
                }
            } else {
                null
            }
            val price = if (jewelPoolMatchEnabled) {
                AssetPrice(Asset.Jewel, configManager.appConfiguration.costs.acceptMatch)
            } else {
                null
            }

            // Polls again whenever a pool command gets its answering event or the interval elapses
            while (coroutineContext.isActive) {
                // This is read before polling, so a bump that lands during the poll ends the wait
                // below at once.
                val startSignal = signal.value
                try {
                    poolMatches.value = performPoll(user, selectors, 100, price, reward, week, pageOffset)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.debug { "poll failed: ${e.message}" }
                }
                // These run in scope rather than as children of this call, so they outlive it
                // unless the finally below cancels them.
                val job: Job = scope.launch {
                    launch {
                        JoinPoolMatchFilterFlow(sessionManager.commands)
                            .flatMapLatest { command -> CommandEventFilter(sessionManager.events, command) }
                            .first()
                        // Both racers write the same startSignal + 1, so the value changes only
                        // once even if both fire.
                        signal.value = startSignal + 1
                    }
                    launch {
                        delay(interval)
                        signal.value = startSignal + 1
                    }
                }
                try {
                    signal.first { it != startSignal }
                } finally {
                    // This also runs when the wait itself is cancelled, so no pending delay or
                    // collector is left running in scope.
                    job.cancel()
                }
            }
        }
    }
}
