package com.obledex.app.feature.shop.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * Fields missing from the JSON take their defaults: updateDate falls back to startDate, and assets
 * to emptyAssets. startDate has no default, so it must be present.
 */
@JsonClass(generateAdapter = true)
data class RemoteDecorationAsset(
    val identifier: String,
    val type: String,
    val packageId: String? = null,
    val group: String? = null,
    val purchaseCondition: PurchaseCondition? = null,
    val assets: Map<Asset, Long> = emptyAssets,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime? = null,
    val updateDate: ZonedDateTime = startDate,
    val lottieAnimatable: Boolean = false
) {
    @JsonClass(generateAdapter = true)
    data class PurchaseCondition(
        val conditionType: String,
        val count: Int
    )
}
