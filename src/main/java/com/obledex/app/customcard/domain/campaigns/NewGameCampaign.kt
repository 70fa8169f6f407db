/*
 * Offers game packages that appeared after the user's account was created as new-game cards, and
 * records which ones have been consumed. listen reads the stored preferences and the catalogue in
 * the application scope and passes each qualifying package id to the callback. createViewModel
 * later turns such an id back into a NewGameViewModel. Its consume action adds the id to the
 * string set under gameIdsPreferencesKey, which listen checks to skip that package on later runs.
 */
package com.obledex.app.customcard.domain.campaigns

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.isNew
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.customcard.ui.newgame.NewGameViewModel
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase

import java.util.Locale

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class NewGameCampaign(
    private val gamePackageManager: GamePackageRepository,
    private val applicationScope: ApplicationScope,
    private val navigator: EloNavigation,
    private val cardStack: CardStack,
    private val preferencesDataStore: PreferencesDataStore,
    private val actorManager: ActorManager,
    private val getActivePuzzle: GetActivePuzzleUseCase,
) : Campaign {

    /**
     * Returns at once; the filtering runs in a coroutine, and the callback fires once per
     * remaining package with false and the package id.
     */
    override fun listen(data: CampaignData?, callback: (Boolean, Any?) -> Unit) {
        applicationScope.launch {
            // Takes a single snapshot of the preferences, so ids consumed while this run is
            // filtering are not seen until the next call.
            val prefs = preferencesDataStore.data.first()
            val today = EloClock.now()
            val todayDays = today.epochDay
            val todayMs = today.epochMillis

            val handledIds = prefs[gameIdsPreferencesKey] ?: emptySet()

            val user = actorManager.actorUser()
            // With no creation date, the current time is used, which keeps only packages whose
            // start date is later than now.
            val creationMs = user.creationDate?.time ?: EloClock.currentTimeMillis()

            // A package with no start date counts as 0, so it passes the start-date filter only
            // when creationMs is negative.
            gamePackageManager.catalogue(Locale.getDefault())
                .filter { it.isPlayable(todayMs) }
                .filter { it.isNew(todayDays) }
                .filter { (it.startDate?.time ?: 0L) > creationMs }
                .filter { gp -> gp.tags.none { it == GameCategory.RoomOnly } }
                .filter { it.id !in handledIds }
                .forEach { gp -> callback(false, gp.id) }
        }
    }

    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel? {
        // Parameters must be the String id that listen sent; anything else yields no card.
        val id = parameters as? String ?: return null
        val gp = gamePackageManager.gamePackage(id) ?: return null
        val json = gamePackageManager.packageJson(id) ?: return null
        // The active puzzle is fetched only for packages tagged PuzzleOnly.
        val puzzle = if (gp.tags.any { it == GameCategory.PuzzleOnly }) getActivePuzzle(id) else null
        return NewGameViewModel(
            gamePackage = gp,
            packageJson = json,
            puzzle = puzzle,
            navigator = navigator,
            cardStack = cardStack,
            consume = {
                applicationScope.launch {
                    // Adding to a set means consuming the same id twice stores it once.
                    preferencesDataStore.edit { prefs ->
                        prefs[gameIdsPreferencesKey] = (prefs[gameIdsPreferencesKey] ?: emptySet()) + id
                    }
                }
            },
        )
    }
}
