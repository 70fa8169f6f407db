/*
 * Keeps the actor's premium flag in step with billing events and the EloPlus holding. Each flow
 * first emits its current value and drops repeats; combine pairs the latest of both. Each pair is
 * passed on once, and again once the holding expires, so the collector re-checks premium and
 * writes it only when it differs. invoke suspends for as long as the combined flow is collected.
 */
package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.repository.BillingManager
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transform

class EloPlusUpdaterUseCase(
    private val billingManager: BillingManager,
    private val productRepository: ProductRepository,
    private val actorManager: ActorManager,
) {

    private val logger = EloLogger()

    suspend operator fun invoke() {
        logger.debug { "invoke" }
        val updatePremium = billingManager.events.filterIsInstance<BillingManager.Event.EloPlusUpdated>()
            .map {
                logger.debug { "onEloPlusUpdated: ${it.isEloPlus}" }
                it.isEloPlus
            }
            .onStart {
                logger.debug { "emitting current premium" }
                emit(actorManager.actorUser().premium)

                // checkPurchases runs after the stored premium value is emitted, and any failure
                // from it is swallowed so the flow keeps running.
                runCatching { billingManager.checkPurchases() }
            }
            .distinctUntilChanged()


        val updateHolding = productRepository.observeHoldingUpdated()
            .filter { it.asset == Asset.EloPlus }
            .map {
                val newValue = if (it.asset == Asset.EloPlus) it else null
                newValue
            }
            .onStart {
                logger.debug { "fetching current holding" }
                // Emits null when no EloPlus holding exists; timeout(null) is then 0, so only
                // billing can grant premium.
                emit(productRepository.getHoldings().firstOrNull { it.asset == Asset.EloPlus })
            }
            .distinctUntilChanged()


        updatePremium.combine(updateHolding) { isBillingEloPlus, holding ->
            isBillingEloPlus to holding
        }.transform { pair ->
            emit(pair)
            // re-emit once the holding has expired so premium gets re-evaluated
            val remaining = (timeout(pair.second) - EloClock.currentTimeMillis() + 1).milliseconds
            if (remaining.inWholeMilliseconds <= 0) {
                return@transform
            }
            delay(remaining)
            emit(pair)
        }.collect {
            val current = actorManager.actorUser().premium
            val isEloPlus = it.first || EloClock.currentTimeMillis() < timeout(it.second)
            logger.debug { "onData: billing=${it.first}; holding=${it.second}; current=$current -> $isEloPlus" }
            // Writing only on change avoids an update for pairs that leave premium the same.
            if (current != isEloPlus) {
                actorManager.updatePremium(isEloPlus)
            }
        }
        logger.debug { "finished" }
    }

    /**
     * Expiry in epoch millis is the holding's date plus count; a missing holding or date
     * contributes 0.
     */
    private fun timeout(holding: Holding?): Long = (holding?.date?.time ?: 0) + (holding?.count ?: 0)
}
