/*
 * Describes a shop decoration with its type, optional group, purchase condition, asset-keyed costs
 * and dates; time checks compare a supplied now against startDate, endDate and unlockDate.
 */
package com.obledex.app.feature.shop.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.utils.epochMillis
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import org.threeten.bp.ZonedDateTime

data class DecorationAsset(
    val identifier: String,
    val type: Type,
    val packageId: String? = null,
    val group: Group? = null,
    val purchaseCondition: PurchaseCondition? = null,
    val assets: Map<Asset, Long> = emptyAssets,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime? = null,
    val updateDate: ZonedDateTime,
    val lottieAnimatable: Boolean = false,
    val unlockDate: ZonedDateTime? = null,
) {

    /**
     * An asset counts as new for under seven days from startDate; a now before startDate is never
     * new.
     */
    fun isNew(now: ZonedDateTime): Boolean =
        now >= startDate
                && (now.epochMillis - startDate.epochMillis).milliseconds < 7.days

    /**
     * startDate is inclusive, endDate is exclusive, and a null endDate means no end.
     */
    fun isValid(now: ZonedDateTime): Boolean = now >= startDate && (endDate == null || now < endDate)

    /**
     * A null unlockDate gives false; otherwise the asset counts as unlocked for under 24 hours
     * after unlockDate.
     */
    fun isUnlocked(now: ZonedDateTime): Boolean =
        unlockDate != null && (now.epochMillis - unlockDate.epochMillis).milliseconds < 24.hours

    enum class Category {
        ProfileHeader,
        Avatar
    }

    /**
     * Each type maps to one category, so callers can group the ProfileHeader variants together.
     */
    enum class Type(val category: Category) {
        ProfileHeaderPuzzle(Category.ProfileHeader),
        ProfileHeaderGame(Category.ProfileHeader),
        ProfileHeaderGeneric(Category.ProfileHeader),
        AvatarAccessory(Category.Avatar),
    }

    enum class Group {
        Headgear,
        Flower,
        Soccer,
        Collectible,
        Seasonal,
        Elo,
        Frame,
        Animal,
        Mood,
    }

    data class PurchaseCondition(
        val type: PurchaseConditionType,
        val count: Int
    )
}
