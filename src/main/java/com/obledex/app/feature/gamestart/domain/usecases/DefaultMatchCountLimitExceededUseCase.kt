/*
 * Reports whether the user has reached the configured cap on concurrent matches, counting active
 * matches plus match offers the user created or joined. When the cap is reached and handleErrors
 * is true, it also shows an error dialog stating the limit.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import android.content.Context

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.domain.usecases.MatchCountLimitExceededUseCase
import com.obledex.app.feature.gamestart.R

class DefaultMatchCountLimitExceededUseCase(
    private val configManager: ConfigManager,
    private val matchManager: MatchManager,
    private val matchOfferManager: MatchOfferManager,
    private val context: Context,
    private val dialogManager: DialogManager,
    private val actorManager: ActorManager
) : MatchCountLimitExceededUseCase {
    override fun invoke(handleErrors: Boolean): Boolean {
        // A missing limits or matches entry yields null, and the method then reports no limit
        // exceeded.
        val maxUserActiveMatches = configManager.appConfiguration.limits?.matches?.toInt()
        if (maxUserActiveMatches != null) {
            val matchCount =
                matchManager.activeMatches.value.size + countMatchOffers()
            // The comparison uses >=, so with a limit of 3, two active matches plus one offer
            // gives 3 and blocks.
            if (matchCount >= maxUserActiveMatches) {
                if (handleErrors) {
                    dialogManager.showError(
                        Throwable(),
                        title = context.getString(R.string.create_match_limit_reached_title),
                        message = context.getString(
                            R.string.create_match_limit_reached_message,
                            maxUserActiveMatches
                        )
                    )
                }
                // True is returned whether or not the dialog was shown.
                return true
            }
        }
        return false
    }

    private fun countMatchOffers(): Int {
        // Offers count only in the Loaded state; otherwise this returns 0, leaving just the active
        // matches in the total.
        val matchOffers =
            (matchOfferManager.value as? MatchOfferManager.State.Loaded)?.offers?.values ?: return 0

        // With no current user, no offers are counted.
        val userId = actorManager.actorUser.value?.userId ?: return 0

        // Each offer counts once, even when the user is both its creator and a player.
        return matchOffers.count {
            it.creatorId == userId || it.players.any { player -> player.userId == userId }
        }
    }
}
