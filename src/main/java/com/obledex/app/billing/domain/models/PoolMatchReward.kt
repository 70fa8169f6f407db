package com.obledex.app.billing.domain.models

/**
 * Recompensa de una partida en modo pool.
 * @param asset tipo de recompensa
 */
data class PoolMatchReward(
    val count: Int,
    val asset: Asset
)
