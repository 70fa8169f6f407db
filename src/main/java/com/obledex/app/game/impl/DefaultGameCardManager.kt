/*
 * Keeps a card stack in step with the user's ordinary matches and match offers, skipping
 * tournament and puzzle matches. Match updates and offer-list changes are turned into actions.
 * Each action runs in its own coroutine, checks a map of cards keyed by match id, loads a match
 * context and adds a new card to the stack. When the stack removes a card, the manager decides
 * whether to show it again, move it to a revenge match or drop and dispose it. The mutex guards
 * the card map, and every change to the map is published to the gameCards flow.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isInvitationFrom
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.isNewbie
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.tryDispose
import com.obledex.app.game.domain.models.GameCardModel
import com.obledex.app.game.domain.models.GameCardScreen
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Builds a `GameCardModel` per match context, with one `DefaultGameContext` each, and owns both
 * until the card is dropped or the manager is disposed.
 */
class DefaultGameCardManager(
    private val cardStack: CardStack,
    private val matchManager: MatchManager,
    private val gamePackageManager: GamePackageRepository,
    private val actorManager: ActorManager,
    private val userManager: UserManager,
    private val matchOfferManager: MatchOfferManager,
) : GameCardManager, Disposable {
    /**
     * Only set to true by `dispose`; nothing in this class reads it back.
     */
    override var isDisposed: Boolean = false
        private set
    private val logger = EloLogger()
    /**
     * All actions, subscriptions and the final clean-up run in this scope, so disposing it stops
     * further card handling.
     */
    private val coroutineScope = DisposableCoroutineScope()
    /**
     * Maps a match id to its card, and several ids can point at the same card. A follow-up match
     * is aliased to its predecessor's card, and a revenge re-keys the card to the next match id.
     */
    private val gameCardMap = hashMapOf<String, GameCardModel>()
    private val matchBehavior = MatchBehavior()
    /**
     * Guards `gameCardMap`. It is not reentrant, so code already inside `withLock` must not call
     * anything that locks it again.
     */
    private val mutex = Mutex()

    /**
     * Snapshot of the map's values, reassigned after each change so collectors see the current set
     * of cards.
     */
    override val gameCards = MutableStateFlow<List<GameCardModel>>(emptyList())

    init {
        logger.info("initializing game card manager")
        // Tournament and puzzle matches are dropped here, and `onMatch` checks for them again.
        matchManager.activeMatch
            .filter { match -> match.tournamentId == null && match.puzzleId == null }
            .onEach { onAction(Action.OnMatch(it)) }
            .launchIn(coroutineScope)

        // The actor's user id is read once, before collecting, and is reused for every later offer
        // batch.
        coroutineScope.launch {
            val userId = actorManager.actorUser().userId
            // True only while the first loaded batch is handled. In that batch, invitations sent
            // by the actor get a card even when the offer is not yet full.
            var isInit = true
            // Offer batches are skipped while the same offers map instance is emitted again; a new
            // map object counts as a change even if its contents are equal.
            matchOfferManager.filterIsInstance<MatchOfferManager.State.Loaded>()
                .distinctUntilChanged { new, old -> old.offers === new.offers }
                .collect { matchOfferLoaded ->
                    val offers = matchOfferLoaded.offers.values
                    for (offer in offers) {
                        val isInvitationFor = offer.isInvitationFrom(userId)
                        // Called directly, not through `onAction`, so the offers in one batch are
                        // handled one after another inside this collector.
                        onMatchOffer(offer, force = isInit && isInvitationFor)
                    }
                    isInit = false
                }
        }
    }

    private sealed class Action {
        data class OnMatch(val match: Match) : Action()
        data class OnMatches(val matches: Collection<Match>) : Action()
        data class OnGameCardRemoved(
            val gameCard: GameCardModel,
            val gameContext: GameContext,
            val disposable: Disposable,
        ) : Action()

        data class OnMatchOffer(
            val matchOffer: MatchOffer,
            val force: Boolean
        ) : Action()
    }

    /**
     * Each action gets its own coroutine, so actions can interleave at suspension points. This is
     * why the handlers re-check the map under the mutex after they load anything.
     */
    private fun onAction(action: Action) {
        when (action) {
            is Action.OnMatch -> coroutineScope.launch {
                onMatch(action.match)
            }

            is Action.OnMatches -> coroutineScope.launch {
                onMatches(action.matches)
            }

            is Action.OnGameCardRemoved -> coroutineScope.launch {
                onGameCardRemovedFromStack(
                    action.gameCard,
                    action.gameContext,
                    action.disposable,
                )
            }

            is Action.OnMatchOffer -> coroutineScope.launch {
                onMatchOffer(action.matchOffer, action.force)
            }
        }
    }

    /**
     * Works in three steps. It filters under the lock, loads the contexts in parallel with the
     * lock released, then filters again under the lock. Another coroutine may have created a card
     * for the same match while the loads were running.
     */
    private suspend fun onMatches(matches: Iterable<Match>) {
        val user = actorManager.actorUser()
        val addableMatches = mutex.withLock {
            matches.filter { match ->
                when {
                    // exclude tournament and puzzle matches
                    (match.tournamentId != null || match.puzzleId != null) -> false
                    // exclude matches that already have a card
                    gameCardMap.containsKey(match.matchId) -> false
                    // exclude matches that we already have a card for under the previous match
                    match.previousMatchId != null -> {
                        val previousMatch = gameCardMap[match.previousMatchId]
                        if (previousMatch != null) {
                            logger.debug { "onMatches: ${match.matchKey} -> putting card of previous match" }
                            // Aliases the new match id to the existing card. Later lookups by
                            // either id then find that card, and no second card is made.
                            gameCardMap[match.matchId] = previousMatch
                            false
                        } else {
                            matchBehavior.isAddableToCardStack(
                                match = match,
                                actorUserId = user.userId
                            )
                        }
                    }

                    else -> matchBehavior.isAddableToCardStack(
                        match = match,
                        actorUserId = user.userId
                    )
                }
            }
        }
        // A failed load yields null and is filtered out below, so one missing match does not stop
        // the others.
        val matchContexts = addableMatches.map { match ->
            coroutineScope.async {
                matchManager.loadMatch(match.key)
            }
        }.awaitAll()
        val cards = mutex.withLock {
            matchContexts.filterNotNull().filter { match ->
                !gameCardMap.containsKey(match.matchId)
            }.map { createGameCard(it) }
        }
        cards.forEach { card ->
            addCardToCardStack(card)
        }
    }

    /**
     * Works like `onMatches` for a single match. A `return` inside the inline `withLock` exits
     * this function and still releases the mutex.
     */
    private suspend fun onMatch(match: Match) {
        val user = actorManager.actorUser()
        val isMatchAddableToCardStack = mutex.withLock {
            when {
                // exclude tournament and puzzle matches
                (match.tournamentId != null || match.puzzleId != null) -> return
                // exclude matches that already have a card
                gameCardMap.containsKey(match.matchId) -> return
                // exclude matches that we already have a card for under the previous match
                match.previousMatchId != null -> {
                    val previousMatch = gameCardMap[match.previousMatchId]
                    if (previousMatch != null) {
                        logger.debug { "onMatches: ${match.matchKey} -> putting card of previous match" }
                        gameCardMap[match.matchId] = previousMatch
                        return
                    } else {
                        matchBehavior.isAddableToCardStack(
                            match = match,
                            actorUserId = user.userId
                        )
                    }
                }

                else -> matchBehavior.isAddableToCardStack(
                    match = match,
                    actorUserId = user.userId
                )
            }
        }
        if (!isMatchAddableToCardStack) {
            return
        }
        val matchContext = matchManager.loadMatch(match.key) ?: return
        mutex.withLock {
            if (gameCardMap.containsKey(match.matchId)) {
                return
            }
            createGameCard(matchContext).also { card ->
                addCardToCardStack(card)
            }
        }
    }

    /**
     * Nothing happens if the offer's game package version cannot be resolved.
     */
    private suspend fun onMatchOffer(match: MatchOffer, force: Boolean) {
        val gp = gamePackageManager.gamePackage(
            gameId = match.gameId,
            version = match.gameVersion
        ) ?: return

        // An offer counts as full only when it meets both its own minimum and the package's. For
        // example, with 2 players, an offer minimum of 2 and a package minimum of 3, it is not
        // full, and it gets a card only if it is active and full or if `force` is set.
        val isFull = match.players.size >= match.minPlayerCount &&
                match.players.size >= gp.minPlayerCount

        val effectiveIsFull = isFull && match.isActive
        val gameCard = mutex.withLock {
            when {
                gameCardMap.containsKey(match.matchId) -> null
                !effectiveIsFull && !force -> null
                else -> {
                    logger.debug { "onMatchOffer: ${match.matchKey} -> creating card" }
                    // `createGameCard(MatchOffer)` loads the offer's context while the mutex is
                    // held, and returns null if the load fails.
                    createGameCard(match)
                }
            }
        }
        if (gameCard != null) {
            addCardToCardStack(gameCard, match)
        }
    }

    /**
     * Offers pass themselves as the match, so the opponent comes from the offer's players. Other
     * callers default to the card's current match.
     */
    private suspend fun addCardToCardStack(
        gameCard: GameCardModel,
        match: MatchInput = gameCard.gameContext.currentMatchContext.currentMatch
    ) {
        val actorUserId = actorManager.userId
        // A missing actor id is passed on as an empty string instead of null.
        val opponent = match.firstOpponent(actorUserId ?: "")
        val opponentUserId = opponent?.userId
        val opponentUser = if (opponent != null && opponentUserId != null) {
            userManager.userByUserId(opponentUserId)
        } else {
            null
        }
        val isOpponentNewbie = opponentUser?.isNewbie
        logger.debug {
            "addCardToStack: $gameCard (isOpponentNewbie=$isOpponentNewbie)"
        }
        cardStack.addCard(cardModel = gameCard)
    }

    private fun isActorInvitation(context: GameContext, actorUserId: String): Boolean {
        return context.currentMatchContext.match.value.isInvitationFrom(actorUserId)
    }

    /**
     * Runs after the stack removes a card. It puts the card back if it is still playable, moves it
     * to a revenge match if one exists, or otherwise drops and disposes it.
     */
    private suspend fun onGameCardRemovedFromStack(
        gameCard: GameCardModel,
        gameContext: GameContext,
        disposable: Disposable
    ) {
        // The card goes back on the stack only if all three hold: the card is not in error, the
        // current match is still addable for the actor, and the match is not an invitation the
        // actor sent.
        val isAddableToCardStack = !gameCard.isError() &&
                gameContext.isAddableToCardStack() &&
                !isActorInvitation(
                    context = gameContext,
                    actorUserId = actorManager.actorUser().userId,
                )

        val currentMatchContext = gameContext.currentMatchContext
        val nextMatchId = currentMatchContext.key.getNextKey()

        // A next match is looked up only when the card will not be re-added, the current match is
        // finished and the manager already knows the next key. A load that throws is treated like
        // no next match, so the card is dropped.
        val nextMatchContext = if (!isAddableToCardStack &&
            currentMatchContext.currentMatch.finished &&
            matchManager.getMatch(nextMatchId) != null
        ) {
            try {
                matchManager.loadMatch(nextMatchId)
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }

        logger.debug {
            "onGameCardRemovedFromStack: $gameContext isAddableToCardStack=$isAddableToCardStack; revenge($nextMatchId)=$nextMatchContext"
        }

        if (isAddableToCardStack) {
            // card should be addable to the stack
        } else {
            // if we have a next match context -> game is finished:
            if (nextMatchContext == null) {
                // no revenge -> remove the card from the stack
                gameCards.value = mutex.withLock {
                    // Removes by context identity rather than by key, so all alias keys that point
                    // at this card are removed together.
                    gameCardMap.values.removeAll { it.gameContext === gameContext }
                    gameCardMap.values.toList()
                }
                // Disposes the card's `DefaultGameContext`, which was passed as the disposable
                // when the card was created.
                disposable.dispose()
                return
            } else {
                // play revenge
                gameContext.emitNextMatchContext(nextMatchContext)
            }
        }

        // Waits half a second before the card is added back, whether it is re-added as it was or
        // after switching to the revenge match.
        delay(500.milliseconds)
        cardStack.addCard(gameCard)
    }

    private suspend fun GameContext.isAddableToCardStack(): Boolean {
        val currentMatchContext = currentMatchContext
        val actorUser = actorManager.actorUser()
        val isAddableToCardStack = matchBehavior.isAddableToCardStack(
            actorUserId = actorUser.userId,
            matchContext = currentMatchContext
        )
        return isAddableToCardStack
    }

    /**
     * Reuses the existing card for this match id. It creates one, registered in the map, only if
     * none exists; the check and the create happen under one lock, so two calls cannot both create
     * a card.
     */
    private suspend fun gameCardByGame(
        activeMatch: MatchContext,
    ): GameCardModel {
        val card = mutex.withLock {
            gameCardMap[activeMatch.matchId] ?: createGameCard(activeMatch)
        }
        return card
    }

    override suspend fun showGame(
        matchContext: MatchContext,
        showAtFront: Boolean
    ): Boolean {
        logger.debug { "showGame: $matchContext" }
        val card = gameCardByGame(matchContext)
        cardStack.addCard(
            card,
            showAtFront,
        )
        return true
    }

    /**
     * Returns true even when the card was already in the map, after adding it to the stack again
     * with the mutex held.
     */
    override suspend fun showGame(matchId: String, showAtFront: Boolean): Boolean {
        mutex.withLock {
            val alreadyLoadedGameCard = gameCardMap[matchId]
            if (alreadyLoadedGameCard != null) {
                cardStack.addCard(
                    alreadyLoadedGameCard,
                    showAtFront,
                )
                return true
            }
        }
        // Only active matches are searched. If the id is not one of them, it is tried as a match
        // offer, and false is returned only if both lookups fail.
        val match = matchManager.listMatches(activeOnly = true)
            .firstOrNull { it.matchId == matchId }
        val matchContext = (
                match?.let { matchManager.loadMatch(it.key) } ?:
                matchOfferManager.loadMatch(matchId)
        ) ?: return false
        showGame(matchContext, showAtFront)
        return true
    }

    /**
     * The map is copied and cleared under the lock, while the cards are disposed after the lock is
     * released.
     */
    private suspend fun truncate() {
        val cards = mutex.withLock {
            gameCardMap.values.toMutableList().also {
                gameCardMap.clear()
            }
        }
        gameCards.value = emptyList()
        cards.forEach { card ->
            card.tryDispose()
        }
    }

    private suspend fun createGameCard(match: Match): GameCardModel? {
        val context = matchManager.loadMatch(match.key) ?: return null
        return createGameCard(context)
    }

    private suspend fun createGameCard(match: MatchOffer): GameCardModel? {
        val context = matchOfferManager.loadMatch(match.matchOfferId) ?: return null
        return createGameCard(context)
    }

    /**
     * Callers must hold the mutex, since this writes to `gameCardMap` without locking; every shown
     * caller does. Registering the card and publishing `gameCards` happen here, not in the
     * callers.
     */
    private fun createGameCard(matchContext: MatchContext): GameCardModel {
        logger.debug { "createGameCard: $matchContext" }
        val context = DefaultGameContext(
            matchContext = matchContext,
            matchManager = matchManager,
            onPlayRevenge = { _, current, next ->
                logger.debug { "onPlayRevenge: current=$current -> $next" }
                gameCards.value = mutex.withLock {
                    // Moves the card from the finished match's id to the revenge match's id, so
                    // the next update for the revenge match finds the existing card and no
                    // duplicate is created.
                    val card = gameCardMap.remove(current.matchId)
                    if (card != null) {
                        gameCardMap[next.matchId] = card
                    } else {
                        logger.debug { "onPlayRevenge: current=$current not in game card map?" }
                    }
                    gameCardMap.values.toList()
                }
            }
        )
        val card = GameCardModel(
            gameContext = context,
            cards = listOf(
                GameCardScreen(
                    screenName = ScreenName.ManualCard,
                ),
                GameCardScreen(
                    screenName = ScreenName.GameCard,
                ),
                GameCardScreen(
                    screenName = ScreenName.ChatCard,
                ),
            ),
            defaultCard = 1,
            onRemovedFromStack = {
                onAction(
                    Action.OnGameCardRemoved(
                        gameCard = it,
                        gameContext = context,
                        disposable = context,
                    )
                )
            }
        )
        gameCardMap[matchContext.matchId] = card
        gameCards.value = gameCardMap.values.toList()
        return card
    }

    /**
     * The flag is set at once, but the clean-up runs in a coroutine. The cards are truncated
     * first, and the scope is disposed last, from inside that same coroutine.
     */
    override fun dispose() {
        isDisposed = true
        coroutineScope.launch {
            truncate()
            coroutineScope.dispose()
        }
    }
}
