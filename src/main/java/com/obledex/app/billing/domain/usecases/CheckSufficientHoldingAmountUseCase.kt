package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.AssetPrice

interface CheckSufficientHoldingAmountUseCase{

    /**
     * Answers whether holdings cover price; reason defaults to null, redirect to true.
     */
    suspend operator fun invoke(price: AssetPrice, reason: Reason? = null, withRedirectToShop: Boolean = true): Boolean

    enum class Reason{
        PuzzleRetry, TournamentBuyIn
    }
}
