/*
 * Holds a reward as a count of one asset.
 */
package com.obledex.app.billing.domain.models

data class AssetReward(val count: Int, val asset: Asset)
