/*
 * Buys a decoration asset: it checks that the player can afford the cost, sends a
 * BuyDecorationAsset command through the session, and returns whether the purchase succeeded. A
 * null cost skips the affordability check.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.invoke
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent

class BuyDecorationAssetUseCase(
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val sessionManager: SessionManager,
    private val dialogManager: DialogManager
) {
    suspend operator fun invoke(
        identifier: String,
        cost: Cost?
    ): Boolean {
        // Returns false before any remote call when the player's holdings don't cover the cost.
        if (cost != null && !checkSufficientHoldingAmount(cost)) return false

        val price = cost?.price
        val data = RemoteUserApi.BuyDecorationAssetData(
            identifier,
            price?.run { mapOf<String, Long?>(asset.name to amount.toLong()) } ?: emptyMap()
        )
        val command = Command("BuyDecorationAsset", data = data)

        runCatching {
            sessionManager.invoke(
                command,
                false,
                RemoteUserApi.UserUpdatedData::class
            ).let {
                // If the data payload isn't UserUpdatedData, the cast throws; runCatching catches
                // it, an error dialog is shown and the method returns false.
                TypedEvent(it, it.data as RemoteUserApi.UserUpdatedData)
            }
        }.onFailure {
            dialogManager.showError(it)
        }.getOrNull() ?: return false

        return true
    }
}
