/*
 * Sealed streak actions: Collect wraps an AssetAction, while Rescue is a singleton with no data.
 */
package com.obledex.app.feature.dailystreak.domain.model

import com.obledex.app.billing.domain.models.AssetAction

sealed class JewelsStreakAction {
    data class Collect(val action: AssetAction) : JewelsStreakAction()
    object Rescue : JewelsStreakAction()
}
