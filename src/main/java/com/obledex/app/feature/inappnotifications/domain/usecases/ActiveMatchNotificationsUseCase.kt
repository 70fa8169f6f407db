/*
 * Turns the actor's active-match list into in-app notifications for matches that have just become
 * active or finished for that actor, each paired with one shared handler. invoke waits until there
 * is a signed-in actor and a connected session, then for each such pair (dropping the previous
 * work whenever a new pair arrives) debounces the match list, compares it with the snapshot taken
 * on the previous list, and emits an ActiveMatch for each qualifying match. The handler re-checks
 * each notification when it is about to be shown, and on click opens the game and navigates to the
 * card stack. The snapshot is a local variable of each invoke call and persists across restarts of
 * the inner collection.
 */
package com.obledex.app.feature.inappnotifications.domain.usecases

import com.obledex.app.core.Settings
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.game.model.isFinished
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.inappnotifications.domain.models.ActiveMatch
import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class ActiveMatchNotificationsUseCase(
    private val userManager: UserManager,
    private val sessionManager: SessionManager,
    private val matchManager: MatchManager,
    private val settings: Settings,
    private val gamePackageRepository: GamePackageRepository,
    private val gameCardManager: GameCardManager,
    private val navigator: EloNavigation,
): InAppNotificationsUseCase {

    /**
     * Used only by onClick, which is not a suspend function, to run the show-game and navigate
     * steps.
     */
    private val coroutineScope = DisposableCoroutineScope()

    /**
     * One instance is paired with every emitted notification, so it must not hold per-notification
     * state.
     */
    private val handler = object: InAppNotification.Handler {

        override suspend fun filter(
            notification: InAppNotification,
            destination: NavigationDestination,
            topCardMatch: TopCardMatch?
        ): Boolean {
            // Notifications of any other type are never filtered here and fall through to true.
            if (notification is ActiveMatch) {
                // no notification while the card stack is shown
                val stack = navigator.navigatorController.state.value.activeScreen
                if (stack?.name == ScreenName.CardStack) return false
                // Looks the match up again in the current list, so a notification whose match has
                // since left the active list is dropped.
                val match = matchManager.activeMatches.value.firstOrNull { it.key == notification.match.key }
                    ?: return false
                // For example, a match that is neither active for the notification's actor nor
                // finished is suppressed, as is the match currently on top of the card stack.
                if (
                    topCardMatch?.match?.matchKey == match.key // don't show the notification if it's the current match on top of the card stack
                    || (!match.isActive(notification.actorUserId) && !match.isFinished()) // don't show the notification if the match is neither active nor finished
                ) {
                    return false
                }
            }
            return true
        }

        override fun onClick(notification: InAppNotification) {
            if (notification !is ActiveMatch) return
            // showGame runs before navigate in the same coroutine, so the card stack is opened
            // only after the game has been requested.
            coroutineScope.launch {
                gameCardManager.showGame(notification.match.matchId, true)
                navigator.navigate(ScreenName.CardStack)
            }
        }
    }

    override operator fun invoke(): Flow<Pair<ActiveMatch, InAppNotification.Handler>> {
        // Null until the first list has been processed, so on the first list oldMatch is null for
        // every match. Any match updated since the connection that is active or finished then
        // counts as new.
        var activeMatches: Map<String, Match>? = null
        return combine(
            userManager.actorUser.filterNotNull(),
            sessionManager.sessionState.filterIsInstance<SessionState.Connected>()
        ) { actor, connectedSession -> actor to connectedSession }
            .transformLatest { (actor, connectedSession) ->
            if (settings.inAppNotifications == Settings.InAppNotifications.None) return@transformLatest
            // A burst of list updates within 500 ms is reduced to its last value, and only that
            // list is compared with the snapshot.
            matchManager.activeMatches
                .debounce(500.milliseconds).collect { activeMatchList ->

                    // keep only matches updated since the session connected that newly became active or finished for the actor
                    activeMatchList.filter { match ->
                        val oldMatch = activeMatches?.get(match.matchId)
                        // Missing from the previous snapshot counts as previously not active and
                        // not finished.
                        val oldMatchActive = oldMatch != null && oldMatch.isActive(actor.userId)
                        val oldMatchFinished = oldMatch != null && oldMatch.finished
                        // no notification if the user created the match and it's still not committed
                        val matchCreatedByActorNotCommitted = match.creatorId == actor.userId && !match.isCommitted(actor.userId)
                        // no notification if it's already active for the user or finished
                        val isAlreadyActiveOrFinished = (oldMatchActive || !match.isActive(actor.userId)) &&
                                (oldMatchFinished || !match.finished)

                        // Worked case: the old snapshot had the match inactive and it is now
                        // active, so the first clause of isAlreadyActiveOrFinished is false and it
                        // notifies. If it was active before and is still active and unfinished,
                        // both clauses are true, so it is skipped.
                        match.updateDate.time >= connectedSession.timestamp
                                // no notification if it's a tournament or puzzle game
                                && match.tournamentId == null
                                && match.puzzleId == null
                                && !matchCreatedByActorNotCommitted
                                && !isAlreadyActiveOrFinished
                    }.forEach {  match ->

                        val user = userManager.userByUserId(match.creatorId ?: "") ?: return@forEach
                        // A match whose creator or game package cannot be resolved is skipped
                        // silently, but it still enters the snapshot below.
                        val gamePackage = gamePackageRepository.gamePackage(match.gameId) ?: return@forEach

                        // The timestamp is the time of emission, not the match's update date.
                        emit(
                            ActiveMatch(
                                match = match,
                                creator = user,
                                gamePackage = gamePackage,
                                actorUserId = actor.userId,
                                // fetched from the first opponent if it holds either a userId or a NPC id
                                opponent = match.firstOpponent(actor.userId).let { opponent ->
                                    when {
                                        // When the opponent holds both ids, the user id wins over
                                        // the NPC id.
                                        opponent?.userId != null -> userManager.userByUserId(opponent.userId!!)
                                        opponent?.npcId != null -> userManager.getNPCs()[opponent.npcId]
                                        else -> null
                                    }
                                },
                                timestamp = EloClock.currentTimeMillis(),
                            ) to handler
                        )
                    }

                    // store current matches to evaluate the ones that are activated or finished in the next emission
                    activeMatches = activeMatchList.toMap { match -> match.matchId }
                }
        }
    }
}
