/*
 * Picks which of today's upcoming tournaments to offer as custom cards and builds each card's view
 * model. listen re-runs every time the app is resumed: it loads tournaments and a preferences
 * snapshot, records each chosen tournament id as displayed, then passes that id to the callback.
 * createViewModel later expects that same id as its parameters. Two stored preferences are shared:
 * the set of already displayed ids, which stops repeat offers, and a counter of shown cards, which
 * caps offers for tournaments the user has no direct tie to.
 */
package com.obledex.app.feature.tournament.ui.customcard

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.core.datastore.stringSetPreferencesKey
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TournamentCampaign : Campaign, KoinComponent {
    private val coroutineScope: ApplicationScope by inject()
    private val applicationLifecycle: ApplicationLifecycle by inject()
    private val actorManager: ActorManager by inject()
    private val scoringManager: ScoringManager by inject()
    private val dataStore: PreferencesDataStore by inject()
    private val repository: TournamentRepository by inject()

    private val displayedKey = stringSetPreferencesKey("tournament_displayed_ccs")
    private val displayCountKey = intPreferencesKey("tournament_cc_display_count")

    override fun listen(data: CampaignData?, callback: (Boolean, Any?) -> Unit) {
        coroutineScope.repeatWhenResumed(applicationLifecycle) {
            // Upcoming, unfinished tournaments that start later today
            val todayTournaments = repository.listTournaments()
                .filter {
                    // The clock is read again for each tournament, so "later today" is judged at
                    // filtering time.
                    val now = EloClock.currentTimeMillis()
                    now < it.startDate.time && !it.finished &&
                        isToday(it.startDate.toZonedDateTime(), now.toZonedDateTime())
                }
            val todayIds = todayTournaments.map { it.tournamentId }.toHashSet()

            val prefs = dataStore.data.first()
            // Stored ids outside today's list are ignored here but never removed from the
            // preference.
            val displayedIds = (prefs[displayedKey] ?: emptySet()).filter { it in todayIds }
            val actorUser = actorManager.actorUser()

            val bookmarked = actorUser.bookmarkedGameIds

            todayTournaments
                .filter { it.tournamentId !in displayedIds }
                .filter { it.gameId in bookmarked || it.hasJoined(actorUser.userId) || run {
                    val displayCount = prefs[displayCountKey] ?: 0
                    displayCount <= 3 && totalPlayCount(actorUser, it) >= 5
                } }
                .forEach {
                    // The id is saved before the callback runs, so a later resume will not offer
                    // it again even if the card never appears.
                    dataStore.edit { prefs -> prefs[displayedKey] = (prefs[displayedKey] ?: emptySet()) + it.tournamentId }
                    callback(false, it.tournamentId)
                }
        }
    }

    private suspend fun totalPlayCount(actorUser: User, tournament: Tournament): Int {
        val gameScoring = scoringManager.absGameScoring(actorUser.userId, tournament.gameId)
        // Missing scoring counts as zero plays, so the play-count branch never passes for an
        // unplayed game.
        return gameScoring?.statistic?.total ?: 0
    }

    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel {
        val actorUser = actorManager.actorUser()
        // The cast throws if parameters is not the String id sent by listen.
        val tournamentId = parameters as String
        val scope = getKoin().scopeRegistry.rootScope
        return TournamentCustomCardViewModel(
            actorUser = actorUser,
            tournamentId = tournamentId,
            loadTournamentUseCase = scope.get(),
            groupManager = scope.get(),
            userManager = scope.get(),
            cardStack = scope.get(),
            navigation = scope.get(),
            onCardShown = {
                coroutineScope.launch {
                    // The counter grows only when a card is actually shown, not when it is
                    // offered.
                    dataStore.edit { prefs ->
                        val count = prefs[displayCountKey] ?: 0
                        prefs[displayCountKey] = count + 1
                    }
                }
            },
        )
    }
}
