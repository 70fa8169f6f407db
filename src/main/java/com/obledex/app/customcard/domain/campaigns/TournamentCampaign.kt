/*
 * Picks regular tournaments that start later today and offers each one once as a custom card, then
 * builds the card model for it. listen runs its body through repeatWhenResumed on the application
 * lifecycle. Each pass reads the active tournaments and one preferences snapshot, then keeps only
 * tournaments not yet shown that the user bookmarked, joined, or plays often. Each match is added
 * to the stored set, and then its id goes to the callback. createViewModel takes that id as its
 * parameters, and its consume action raises a stored counter that listen reads to limit the
 * frequent-player path.
 */
package com.obledex.app.customcard.domain.campaigns

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.customcard.Campaign
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.core.datastore.stringSetPreferencesKey
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isToday
import com.obledex.app.customcard.ui.tournament.TournamentCustomCardViewModel
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentsLockedUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

internal class TournamentCampaign(
    private val coroutineScope: ApplicationScope,
    private val applicationLifecycle: ApplicationLifecycle,
    private val actorManager: ActorManager,
    private val scoringManager: ScoringManager,
    private val dataStore: PreferencesDataStore,
    private val repository: TournamentRepository,
    private val tournamentsLocked: TournamentsLockedUseCase,
    private val loadTournament: LoadTournamentUseCase,
    private val groupManager: GroupManager,
    private val userManager: UserManager,
    private val cardStack: CardStack,
    private val navigator: EloNavigation
) : Campaign {

    /**
     * Holds the ids of tournaments already handed to the callback. Each id is written before its
     * callback runs, so a later pass skips it.
     */
    private val displayedKey = stringSetPreferencesKey("tournament_displayed_ccs")
    /**
     * Counts consumed tournament cards across all tournaments. It is only ever incremented here
     * and is never reset.
     */
    private val displayCountKey = intPreferencesKey("tournament_cc_display_count")

    override val showAsFirstCard: Boolean
        get() = super.showAsFirstCard

    /**
     * The callback's first argument is always false here, and its second is the tournament id
     * String.
     */
    override fun listen(data: CampaignData?, callback: (Boolean, Any?) -> Unit) {
        coroutineScope.repeatWhenResumed(applicationLifecycle) {
            if (tournamentsLocked())
                return@repeatWhenResumed

            // Regular tournaments that have not started yet but start today
            val tournaments = repository.listActiveTournaments()
                .filterIsInstance<Tournament.Regular>()
                .filter { tournament ->
                    val now = EloClock.now()
                    // Keeps only tournaments that start strictly after now on the same day and are
                    // not finished. A tournament that already started earlier today is dropped.
                    tournament.startDate > now && !tournament.finished && tournament.startDate.isToday(now)
                }

            val tournamentIds = tournaments
                .mapTo(HashSet()) { it.tournamentId }

            // One snapshot is read per pass. The displayCountKey check below uses it for every
            // tournament, so consumes during the loop do not affect this pass.
            val preferences = dataStore.data.first()

            // Stored ids that are not in today's list are ignored, but they stay in the stored
            // set.
            val displayedTournaments = preferences[displayedKey].orEmpty()
                .filter { it in tournamentIds }

            val actorUser = actorManager.actorUser()
            val bookmarkedGameIds = actorUser.bookmarkedGameIds

            // Relevant when bookmarked or joined; otherwise only for frequent players while the display limit allows
            tournaments
                .filterNot { it.tournamentId in displayedTournaments }
                .filter {
                    // The frequent-player path needs a stored count of 0 to 3 and at least 5 total
                    // plays. With a count of 4, only bookmarked or joined tournaments pass.
                    it.gameId in bookmarkedGameIds
                            || it.hasJoined(actorUser.userId)
                            || (
                                (preferences[displayCountKey] ?: 0) <= 3
                                && totalPlayCount(actorUser = actorUser, tournament = it) >= 5
                            )
                }
                .forEach { tournament ->
                    dataStore.edit {
                        // The read and write happen inside edit, so the addition works on the
                        // current stored set rather than on the earlier snapshot.
                        val value = it[displayedKey]
                        it[displayedKey] = value.orEmpty() + tournament.tournamentId
                    }

                    callback(false, tournament.tournamentId)
                }
        }
    }

    /**
     * Returns 0 when there is no scoring, or no statistic, for this user and game.
     */
    private suspend fun totalPlayCount(
        actorUser: User,
        tournament: Tournament
    ): Int {
        return scoringManager.absGameScoring(
            userId = actorUser.userId,
            gameId = tournament.gameId
        )?.statistic?.total ?: 0
    }

    /**
     * parameters must be the tournament id String that listen passes. Any other type makes the
     * cast throw a ClassCastException.
     */
    override suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel {
        return TournamentCustomCardViewModel(
            actorUser = actorManager.actorUser(),
            tournamentId = parameters as String,
            loadTournament = loadTournament,
            groupManager = groupManager,
            userManager = userManager,
            cardStack = cardStack,
            navigator = navigator,
            consume = {
                coroutineScope.launch {
                    // This runs in a launched coroutine, so consume returns at once. An unset
                    // counter counts as 0, so the first consume stores 1.
                    dataStore.edit {
                        val value = it[displayCountKey]
                        it[displayCountKey] = (value ?: 0) + 1
                    }
                }
            }
        )
    }

}
