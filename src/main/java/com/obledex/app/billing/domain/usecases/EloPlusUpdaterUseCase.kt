/*
 * Keeps the signed-in actor's premium flag in line with the EloPlus entitlement. For each user ID,
 * observe joins four streams: the queried and then event-updated access status, the first EloPlus
 * holding, a settings premium override, and the actor's current premium flag. Premium is granted
 * when the access status is active, the override is on, or the current time is before the
 * holding's end time. The actor manager is updated only when that result differs from the actor's
 * flag.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class EloPlusUpdaterUseCase(
    private val productRepository: ProductRepository,
    private val actorManager: ActorManager,
    private val settings: Settings,
    private val buildConfig: EloBuildConfig
) {

    private val logger = EloLogger()

    /**
     * collectLatest cancels the running observe and starts a fresh one each time a non-null user
     * with a new userId appears.
     */
    suspend operator fun invoke() {
        actorManager.actorUser.filterNotNull().distinctUntilChangedBy { it.userId }.collectLatest {
            observe()
        }
    }

    /**
     * Equality of this data class is what lets distinctUntilChanged below skip repeated
     * combinations.
     */
    data class EloPlusData(
        val accessStatus: AccessStatus,
        val holding: Holding?,
        val settings: Boolean,
        val actor: Boolean
    )

    private suspend fun observe() {
        logger.debug { "observe" }
        /**
         * Per user, the status is queried once and then follows AccessStatusUpdated events; if the
         * query throws, the error is logged and the flow waits for the first event instead.
         */
        val accessStatusFlow = actorManager.actorUser.filterNotNull().distinctUntilChangedBy { it.userId }
            .transformLatest {
                runCatching {
                    val accessStatus = productRepository.queryAccessStatus()
                    logger.info { "emitting current accessStatus: $accessStatus" }
                    emit(accessStatus)
                }.onFailure { logger.error(it) { "unable to query access status" } }
                emitAll(
                    productRepository.events
                        .filterIsInstance<ProductRepository.Event.AccessStatusUpdated>()
                        .map {
                            logger.info { "onAccessStatusUpdated: ${it.accessStatus}" }
                            it.accessStatus
                        }
                )
            }
        val holdingFlow = productRepository.streamHoldings()
            .map { holdings -> holdings.firstOrNull { it.asset == Asset.EloPlus } }
        val settingsFlow = actorManager.actorUser.filterNotNull().distinctUntilChangedBy { it.role }
            .flatMapLatest { user ->
                logger.info { "evaluating settings: role=${user.role}; debuggable=${buildConfig.isDebuggable}; flavor=${buildConfig.flavor}" }
                // The settings override is forced to false unless the user is a TeamMember, the
                // build is debuggable, or the flavor is not Live.
                if (user.role != UserRole.TeamMember && !buildConfig.isDebuggable && buildConfig.flavor == BuildFlavor.Live)
                    flowOf(false)
                else
                    settings.events
                        .filterIsInstance<Settings.Event.SettingChanged>()
                        .filter { it.name == "premium" }
                        .map { settings.isPremium }
                        .onStart { emit(settings.isPremium) }
            }
            .distinctUntilChanged()
        val actorFlow = actorManager.actorUser
            .filterNotNull()
            .map { it.premium }
        /**
         * combine emits only after all four flows have produced a value.
         */
        combine(accessStatusFlow, holdingFlow, settingsFlow, actorFlow) { accessStatus, holding, settings, actor ->
            EloPlusData(accessStatus = accessStatus, holding = holding, settings = settings, actor = actor)
        }
            .transform {
                emit(it)
                // re-emit once the holding has expired so access gets evaluated again
                val now = EloClock.currentTimeMillis()
                (timeout(it.holding) - now + 1).toDuration(DurationUnit.MILLISECONDS)
                    .let { timeout ->
                        if (timeout.inWholeMilliseconds > 0) {
                            delay(timeout)
                            emit(it)
                        }
                    }
            }
            .distinctUntilChanged()
            .collect {
                (it.accessStatus.isActive || it.settings || EloClock.currentTimeMillis() < timeout(it.holding)).let { ok ->
                    logger.info {
                        "onData: accessStatus=${it.accessStatus}; settings=${it.settings}; holding=${it.holding}; current=${it.actor} -> $ok"
                    }
                    // Writing only on change means the actor's own update, seen through actorFlow,
                    // settles once the flag matches.
                    if (it.actor != ok)
                        actorManager.updatePremium(ok)
                }
            }
        logger.debug { "finished" }
    }

    /**
     * Holding date in epoch milliseconds plus count; a null holding gives 0, so it never grants
     * access.
     */
    private fun timeout(holding: Holding?) = (holding?.date?.time ?: 0L) +
            (holding?.count ?: 0L)
}
