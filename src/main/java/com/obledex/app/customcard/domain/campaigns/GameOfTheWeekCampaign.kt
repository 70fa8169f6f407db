/*
 * Turns the challenge manager's game-of-the-week stream into a custom card campaign. listen
 * collects non-null games on the application scope and passes each new one to the callback. It
 * drops a game whose id matches the id stored in settings under SettingsName, or the id last
 * passed on. createViewModel takes that game back as parameters, loads its package and package
 * JSON, and builds the card's view model. The card's consume action stores the game id, so listen
 * drops that game from then on.
 */
package com.obledex.app.customcard.domain.campaigns

import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.customcard.ui.gameoftheweek.GameOfTheWeekViewModel

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull

class GameOfTheWeekCampaign(
    private val actorManager: ActorManager,
    private val challengeManager: ChallengeManager,
    private val gamePackageManager: GamePackageRepository,
    private val applicationScope: ApplicationScope,
    private val cardStack: CardStack,
    private val settings: Settings,
    private val navigator: EloNavigation
) : Campaign {
    private companion object {
        /**
         * Settings key for the id of the consumed game; listen reads it and consume writes it.
         */
        const val SettingsName = "game_of_the_week_cc"
    }

    override fun listen(
        data: CampaignData?,
        callback: (show: Boolean, customData: Any?) -> Unit,
    ) {
        applicationScope.launch {
            // Local to this collection, so each listen call tracks its own last id; starting null
            // lets the first game through unless settings already hold its id.
            var lastGotwId: String? = null
            challengeManager.gameOfTheWeek
                .filterNotNull()
                // Skip games already closed by the user or already announced
                .filterNot {
                    // Example: settings hold "a" and games a, b, b, c arrive; only b and c reach
                    // the callback.
                    settings.getString(SettingsName) == it.gameId
                            || lastGotwId == it.gameId
                }
                .collect {
                    lastGotwId = it.gameId
                    callback.invoke(false, it)
                }
        }
    }

    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel? {
        // Parameters that are not a GameOfTheWeek, or a game whose package or package JSON the
        // repository lacks, yield no card.
        val gameOfTheWeek: GameOfTheWeek = parameters as? GameOfTheWeek ?: return null
        val gamePackage = gamePackageManager.gamePackage(gameOfTheWeek.gameId) ?: return null
        val packageJson = gamePackageManager.packageJson(gameOfTheWeek.gameId) ?: return null
        return GameOfTheWeekViewModel(
            gameOfTheWeek = gameOfTheWeek,
            gamePackage = gamePackage,
            packageJson = packageJson,
            navigator = navigator,
            cardStack = cardStack,
            consume = {
                applicationScope.launch {
                    // Written in a coroutine on the application scope; the stored id replaces the
                    // earlier one, since only this one key is used.
                    settings.putString(SettingsName, gameOfTheWeek.gameId)
                }
            }
        )

    }

}
