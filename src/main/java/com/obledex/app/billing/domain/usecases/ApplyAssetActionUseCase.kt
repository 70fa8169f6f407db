/*
 * Contract for applying an asset action by id, with an optional purpose, yielding an AssetAction
 * or null.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId

interface ApplyAssetActionUseCase {
    suspend operator fun invoke(actionId: AssetActionId, purpose: String? = null): AssetAction?
}
