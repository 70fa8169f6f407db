/*
 * Wraps the onboarding stage as one list item whose id is the same fixed key for every instance.
 */
package com.obledex.app.screens.games.model

import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey

data class HarrysOnboardingItem(val stage: OnboardingStage) : Item {

    override val id: ItemKey = itemKey("harrys_onboarding")

    /**
     * The stage is compared by equals, so only a different stage value marks the content as
     * changed.
     */
    override fun isContentTheSame(other: Item): Boolean =
        other is HarrysOnboardingItem && other.stage == stage
}
