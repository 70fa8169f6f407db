/*
 * Models a decoration asset as read from JSON through Moshi-generated adapters and converts it
 * into the domain DecorationAsset. Conversion passes the raw type, group and purchase-condition
 * strings through private lookup functions. An unknown type or condition discards the whole asset,
 * and so does a game-match-count condition without a package. An unknown group only leaves the
 * group null.
 */
package com.obledex.app.feature.shop.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.models.PurchaseConditionType
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * Only identifier, type and startDate are required; when updateDate is absent it takes the
 * startDate value, and assets default to emptyAssets.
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
    /**
     * Raw condition as received: conditionType is a string resolved later by
     * asPurchaseConditionType, and count is passed through unchanged.
     */
    @JsonClass(generateAdapter = true)
    data class PurchaseCondition(
        val conditionType: String,
        val count: Int
    )
}

/**
 * Returns null instead of a partial asset when the data cannot be mapped; unlockDate is not part
 * of the remote data, so the caller supplies it, and it defaults to null.
 */
fun RemoteDecorationAsset.asDecorationAsset(
    unlockDate: ZonedDateTime? = null
): DecorationAsset? {
    val type = this.type.asDecorationAssetType() ?: return null
    val condition = purchaseCondition?.let {
        // This return null leaves asDecorationAsset itself, not just the let block, so an
        // unrecognised condition drops the entire asset.
        val condition = it.conditionType.asPurchaseConditionType() ?: return null
        // A TotalGameMatchCount condition needs a packageId: conditionType "TotalGameMatchCount"
        // with a null packageId gives null, while the same condition with a packageId gives
        // PurchaseCondition(TotalGameMatchCount, count).
        if( (condition == PurchaseConditionType.TotalGameMatchCount) and (this.packageId == null) )
            return null
        DecorationAsset.PurchaseCondition(condition, it.count)
    }
    return DecorationAsset(
        identifier = identifier,
        type = type,
        packageId = packageId,
        group = this.group.asDecorationAssetGroup(),
        purchaseCondition = condition,
        assets = assets,
        startDate = startDate,
        endDate = endDate,
        updateDate = updateDate,
        lottieAnimatable = this.lottieAnimatable,
        unlockDate = unlockDate,
    )
}

/**
 * Matching is exact and case-sensitive; "AvatarDecoration" maps to AvatarAccessory, and any other
 * string makes the caller return null.
 */
private fun String.asDecorationAssetType(): DecorationAsset.Type? = when(this) {
        "ProfileHeaderGame" -> DecorationAsset.Type.ProfileHeaderGame
        "ProfileHeaderPuzzle" -> DecorationAsset.Type.ProfileHeaderPuzzle
        "ProfileHeaderGeneric" -> DecorationAsset.Type.ProfileHeaderGeneric
        "AvatarDecoration" -> DecorationAsset.Type.AvatarAccessory
        else -> null
}

/**
 * Matching is case-sensitive; the elo keys start lowercase while the others start uppercase, so
 * "EloAge" would not match.
 */
private fun String.asPurchaseConditionType(): PurchaseConditionType? = when(this) {
    "Premium" -> PurchaseConditionType.Premium
    "eloAge" -> PurchaseConditionType.EloAge
    "eloTotalSupport" -> PurchaseConditionType.EloTotalSupport
    "eloSupport" -> PurchaseConditionType.EloSupport
    "PuzzlePieceRuby" -> PurchaseConditionType.PuzzlePieceRuby
    "PuzzlePieceGold" -> PurchaseConditionType.PuzzlePieceGold
    "PuzzlePieceBlue" -> PurchaseConditionType.PuzzlePieceBlue
    "PuzzlePieceSilver" -> PurchaseConditionType.PuzzlePieceSilver
    "TotalMatchCount" -> PurchaseConditionType.TotalMatchCount
    "TotalGameMatchCount" -> PurchaseConditionType.TotalGameMatchCount
    else -> null
}

/**
 * Accepts a null receiver, which, like any unknown name, gives null without rejecting the asset.
 */
private fun String?.asDecorationAssetGroup(): DecorationAsset.Group? = when( this ) {
    "Elo" -> DecorationAsset.Group.Elo
    "Flower" -> DecorationAsset.Group.Flower
    "Mood" -> DecorationAsset.Group.Mood
    "Soccer" -> DecorationAsset.Group.Soccer
    "Animal" -> DecorationAsset.Group.Animal
    "Frame" -> DecorationAsset.Group.Frame
    "Seasonal" -> DecorationAsset.Group.Seasonal
    "Headgear" -> DecorationAsset.Group.Headgear
    "Collectible" -> DecorationAsset.Group.Collectible
    else -> null
}
