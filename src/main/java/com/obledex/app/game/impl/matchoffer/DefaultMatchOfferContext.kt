/*
 * Keeps a local MatchOffer state flow in step with a MatchOfferManager and, once the offer has
 * started, hands the resulting match to the attached GameContext. Player and max-round edits
 * change the local flow before forwarding to the manager, so observers see them before the manager
 * call returns. Server-side changes arrive through update. Both attach and update launch
 * onMatchStarted on a background scope when they see a started offer. dispose cancels that scope
 * and unregisters this context from the manager.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.MatchOfferPlayer
import com.obledex.app.core.business.game.model.UpdatableMatchOfferAttributes
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker

import java.util.Date
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

internal class DefaultMatchOfferContext(
    private val matchOfferManager: MatchOfferManager,
    private val matchManager: MatchManager,
    initialValue: MatchOffer,
    gamePackage: GamePackage
) : MatchOfferContext(initialValue, gamePackage){

    private val logger = EloLogger()
    private val marker = Marker(id)

    override val match = MutableStateFlow<MatchOffer>(initialValue)
    /**
     * Holds at most one GameContext, shared between attach, detach and update across threads.
     */
    private val gameContext = AtomicReference<GameContext?>()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope for later launches.
     */
    private val coroutineScope = DisposableCoroutineScope(SupervisorJob() + Dispatchers.Default)

    override val error: MutableStateFlow<Throwable?> = MutableStateFlow(null)
    override val loadstamp: StateFlow<Int?> = MutableStateFlow(null)

    override fun attach(gameContext: GameContext) {
        logger.debug(marker = marker) { "attach: $gameContext; (match.isStarted=${match.value.started}" }
        this.gameContext.set(gameContext)
        // If the offer had already started before any context was attached, update only stored the
        // value, so the hand-off is started here instead.
        if (match.value.started){
            coroutineScope.launch {
                onMatchStarted(gameContext)
            }
        }
    }

    override fun detach(gameContext: GameContext) {
        logger.debug(marker = marker) { "detach: $gameContext" }
        // Clears the reference only if it still holds this exact instance, so detaching a stale
        // context leaves a newer one attached.
        this.gameContext.compareAndSet(gameContext, null)
    }

    override suspend fun quitMatch(reason: RemoteMatchApi.QuitReason, nextMatchId: String?, description: String?) {
        logger.debug(marker = marker) {"quitMatch: reason=$reason"}
        matchOfferManager.delete(matchOfferId)
    }

    override suspend fun startMatch(gameContext: GameContext) {
        logger.debug(marker = marker) { "startMatch.1" }
        matchOfferManager.start(matchOfferId)
        // Runs only after start returns; if start throws, the local flow stays unstarted and no
        // hand-off happens.
        match.value = match.value.copy(started = true)
        onMatchStarted(gameContext)
    }

    override suspend fun updateMaxRounds(maxRounds: Int?) {
        logger.debug("updateMaxRounds: $maxRounds")
        match.value = match.value.copy(maxRounds = maxRounds)
        matchOfferManager.update(matchOfferId, UpdatableMatchOfferAttributes(maxRounds = maxRounds))
    }

    override suspend fun addPlayer(userId: String) {
        val value = match.value
        val player = MatchOfferPlayer(
            userId = userId,
            joinDate = Date()
        )
        // Dropping any existing entry before appending means a repeat add for the same user
        // replaces it, moving that player to the end with a fresh join date.
        match.value = value.copy(
            players = value.players.filterNot { it.userId == userId } + player
        )
        matchOfferManager.addPlayer(matchOfferId, userId)
    }

    override suspend fun removePlayer(userId: String) {
        val value = match.value
        match.value = value.copy(players = value.players.filterNot { it.userId == userId })
        matchOfferManager.removePlayer(matchOfferId, userId)
    }

    private suspend fun onMatchStarted(gameContext: GameContext) {
        logger.debug(marker = marker) { "onMatchStarted.1" }
        val activeMatches = matchManager.activeMatches
        // waits until the match created from this offer shows up among the active matches
        val activeMatch = activeMatches
            .mapNotNull { matches -> matches.firstOrNull { it.matchId == matchOfferId && it.matchOffer } }
            .first()
        logger.debug(marker = marker) { "onMatchStarted.2: $activeMatch" }
        val matchContext = matchManager.loadMatch(activeMatch.key)
        // The failure goes to the error flow instead of being thrown, and the game context is
        // never given a match.
        if (matchContext == null) {
            error.value = IllegalArgumentException("unable to load match ${activeMatch.key} from match managaer")
            return
        }
        logger.debug(marker = marker) { "onMatchStarted.3. $matchContext" }
        gameContext.emitNextMatchContext(matchContext)
    }

    internal fun update(matchOffer: MatchOffer){
        val gameContext = this.gameContext.get()
        // Without a context the value is only stored; a later attach sees started and performs the
        // hand-off.
        if (gameContext === null){
            logger.debug(marker = marker) { "update: no gameContext; $matchOffer" }
            this.match.value = matchOffer
            return
        }

        // True only on the transition: stored started=false, incoming started=true launches once;
        // later updates that still say started=true do not launch again.
        val isStarted = matchOffer.started && !this.match.value.started
        logger.debug(marker = marker) { "update: isStarted=$isStarted; $matchOffer" }
        this.match.value = matchOffer
        if (isStarted){
            coroutineScope.launch { onMatchStarted(gameContext) }
        }
    }

    override fun dispose() {
        logger.debug(marker = marker) { "dispose" }
        // Cancelling the scope also stops any onMatchStarted still waiting for the active match to
        // appear.
        super.dispose()
        coroutineScope.dispose()
        matchOfferManager.removeMatchContext(this)
    }


    override fun toString(): String {
        return id
    }
}
