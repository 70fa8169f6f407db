/*
 * Accepts a match round by sending an AcceptMatch command through the session manager, optionally
 * paying jewels, and bookmarks the game when the round is free. It returns false only when a jewel
 * price is given and the balance check fails. Otherwise it sends the command and returns true.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.invoke

class AcceptMatchUseCase(
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val sessionManager: SessionManager,
    private val autoSetGameBookmark: AutoSetGameBookmarkUseCase
) {
    suspend operator fun invoke(
        matchId: String,
        gameId: String,
        round: Int,
        jewelPrice: Int?): Boolean {
        if (jewelPrice != null) {
            if (!checkSufficientHoldingAmount(
                    AssetPrice(
                        asset = Asset.Jewel,
                        amount = jewelPrice
                    )
                )
            ) {
                return false
            }
        }

        // The typed reply is discarded. Nothing catches errors here, so anything this call throws
        // reaches the caller and skips the bookmark step.
        sessionManager<RemoteMatchApi.MatchAcceptedData>(
            command = Command(
                name = RemoteMatchApi.CommandName.AcceptMatch.name,
                data = RemoteMatchApi.AcceptMatchData(
                    matchId = matchId,
                    round = round,
                    jewelPrice = jewelPrice
                )
            )
        )

        // Free rounds with a null jewelPrice are bookmarked after the command. A paid round, for
        // example with jewelPrice = 5, skips this step.
        if (jewelPrice == null) {
            autoSetGameBookmark(gameId)
        }

        return true
    }
}
