/*
 * Groups a reward's id, asset amounts per asset, and validity.
 */
package com.obledex.app.billing.domain.models

data class Reward(
    val rewardId: RewardId,
    val assets: Map<Asset, Int>,
    val validity: RewardValidity,
)
