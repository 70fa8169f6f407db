/*
 * Builds the list row model for one achievement, holding its levels, description, expansion and
 * equip state. The companion create derives levels and description from an AchievementMeta and
 * gives a key that stays the same across rebuilds. Equipment decides when the equip button shows.
 * Clicks go back through one callback tagged with an Action.
 */
package com.obledex.app.achievement.viewmodel

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementLevels
import com.obledex.app.core.business.achievement.model.AchievementMeta
import com.obledex.app.core.business.achievement.model.AchievementMetrics
import com.obledex.app.core.business.achievement.model.AchievementProgressDetail
import com.obledex.app.core.components.list.model.Expandable
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey
import java.text.NumberFormat
import java.util.UUID

/**
 * Built directly, the id defaults to a random UUID, so two separately built items never share a
 * key; create replaces it with a fixed key.
 */
data class AchievementItem(
    override val id: ItemKey = itemKey(UUID.randomUUID().toString()),
    val origin: String,
    val achievement: Achievement? = null,
    val metrics: AchievementMetrics? = null,
    val levels: AchievementLevels,
    val progressDetails: List<AchievementProgressDetail>? = null,
    val description: CharSequence? = null,
    val isHiddenTitle: Boolean = false,
    val gameIconUrl: String? = null,
    val equipment: Equipment = DefaultEquipment(),
    val isSpinning: Boolean = false,
    override val isExpanded: Boolean = false,
    val onClicked: ((AchievementItem, Action) -> Unit)? = null,
) : Item, Expandable {
    interface Equipment {
        val isEquipped: Boolean
        val buttonLabel: CharSequence?
        val buttonIcon: Image?
        fun isButtonVisible(levels: AchievementLevels, isExpanded: Boolean): Boolean
    }

    data class DefaultEquipment(
        override val isEquipped: Boolean = false,
        override val buttonLabel: CharSequence? = null,
        override val buttonIcon: Image? = null,
    ) : Equipment {
        override fun isButtonVisible(levels: AchievementLevels, isExpanded: Boolean): Boolean {
            // All three must hold, so the button stays hidden for an equipped item, for levels
            // that are not equippable, or for a collapsed row.
            return !isEquipped && levels.isEquippable && isExpanded
        }
    }

    companion object {
        fun create(
            achievement: Achievement?,
            meta: AchievementMeta,
            equipment: Equipment? = null,
            numberFormat: NumberFormat,
            onClicked: (AchievementItem, Action) -> Unit,
        ): AchievementItem {
            val levels = meta.levels(achievement)
            return AchievementItem(
                id = itemKey("${meta.origin}:${meta.name}", AchievementItem::class),
                origin = meta.origin,
                achievement = achievement,
                levels = levels,
                gameIconUrl = meta.iconUri,
                description = meta.explanation(achievement, numberFormat),
                equipment = equipment ?: DefaultEquipment(),
                onClicked = onClicked,
            )
        }
    }

    /**
     * Evaluated once per instance; copy builds a new instance, so changing isExpanded or equipment
     * through copy recomputes it.
     */
    val isEquipButtonVisible =
        equipment.isButtonVisible(levels, isExpanded)

    /**
     * Null or empty details keep the section hidden even when the row is expanded.
     */
    val progressDetailsVisible = isExpanded && !progressDetails.isNullOrEmpty()

    fun onClicked() {
        onClicked?.invoke(this, Action.CLICK)
    }

    /**
     * Shares the single callback with onClicked and is told apart by Action.EQUIP; does nothing
     * when no callback was given.
     */
    fun onEquipClicked() {
        onClicked?.invoke(this, Action.EQUIP)
    }

    /**
     * Equip state, expansion, spinning, achievement, levels, description and metrics decide
     * equality; metrics is compared by
     * reference, so an equal but newly built metrics object counts as changed.
     */
    override fun isContentTheSame(other: Item): Boolean {
        // Any other Item type counts as different content.
        val otherItem = other as? AchievementItem ?: return false
        return equipment.isEquipped == otherItem.equipment.isEquipped &&
                this.isExpanded == otherItem.isExpanded &&
                this.metrics === otherItem.metrics &&
                this.achievement == otherItem.achievement &&
                this.levels == otherItem.levels &&
                this.description == otherItem.description &&
                this.isSpinning == otherItem.isSpinning
    }

    enum class Action { CLICK, EQUIP }
}
