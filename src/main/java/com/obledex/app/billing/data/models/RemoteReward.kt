/*
 * Holds a reward's id, its per-asset integer amounts and its validity; the annotation requests a
 * Moshi adapter.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.RewardValidity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteReward(
    val rewardId: String, val assets: Map<Asset, Int>, val validity: RewardValidity
)
