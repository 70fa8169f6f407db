/*
 * Turns match, chat, registration and counter changes from the app's managers into analytics
 * events and user properties, sent to Firebase Analytics, the Facebook app events logger and
 * Adjust. The class collects the managers' flows in the application scope from its init block.
 * Match creation, joining and finishing each build a Bundle through shared helpers, and a settings
 * flag makes first_match_started fire once. Other areas are handed to helper tracking objects
 * built here, and dispose passes on to them.
 */
package com.obledex.app.feature.tracking.domain

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.ChatEvent
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.loadMatchWithMoves
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchRankings
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absScoring
import com.obledex.app.core.business.tracking.Tracking
import com.obledex.app.core.business.tracking.TrackingParam
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.RegistrationEvent
import com.obledex.app.core.session.api.RegistrationManager
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.tryDispose
import com.obledex.app.feature.tracking.data.RemoteReportingDataSource
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Also serves as the Tracking implementation, so other code can send named events through track
 * without knowing the analytics backends.
 */
class FirebaseAnalyticsTracking(
    private val actorManager: ActorManager,
    private val matchManager: MatchManager,
    private val chatManager: ChatManager,
    private val registrationManager: RegistrationManager,
    private val scoringManager: ScoringManager,
    private val settings: Settings,
    private val applicationScope: ApplicationScope,
    private val gameCardManager: GameCardManager,
    context: Context,
    preferencesDataStore: PreferencesDataStore,
    navigator: EloNavigation,
    invitation: Invitation,
    groupManager: GroupManager,
    sessionManager: SessionManager,
    applicationLifecycle: ApplicationLifecycle,
    productRepository: ProductRepository,
    deepLinkHandler: DeepLinkHandler,
    observeAssets: ObserveAssetUseCase,
    advertisement: Advertisement,
    advertisementManager: AdvertisementManager,
    remoteReportingDataSource: RemoteReportingDataSource,
) : Disposable, Tracking {
    internal val logger = EloLogger()
    /**
     * Declared before the init block, so it is set when the collectors start; property
     * initializers and init blocks run in the order they are written.
     */
    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * The same Facebook logger is passed to several helpers and used in onMatchFinished, so all
     * Facebook events go through one instance.
     */
    private val facebookLogger = AppEventsLogger.newLogger(context)

    /**
     * Must stay declared above adTracking and billingTracking. Initializers run top to bottom, so
     * moving it lower would pass null to both.
     */
    private val trackFirstRevenueGenerated = TrackFirstRevenueGenerated(
        firebaseAnalytics = firebaseAnalytics,
        facebookLogger = facebookLogger,
        preferencesDataStore = preferencesDataStore,
        logger = logger,
    )

    private val screenViewTracking = ScreenViewTracking(navigator, firebaseAnalytics)
    private val invitationTracking = InvitationTracking(applicationScope, firebaseAnalytics, invitation, groupManager, logger)
    private val actorTracking = ActorTracking(applicationScope, firebaseAnalytics, facebookLogger, actorManager, sessionManager, applicationLifecycle, productRepository, preferencesDataStore, logger)
    /**
     * Shares trackFirstRevenueGenerated with billingTracking, so ad and purchase revenue feed the
     * same first-revenue check.
     */
    private val adTracking = AdvertisementTracking(applicationScope, advertisement, facebookLogger, advertisementManager, remoteReportingDataSource, preferencesDataStore, firebaseAnalytics, trackFirstRevenueGenerated)
    private val billingTracking = BillingTracking(applicationScope, productRepository, firebaseAnalytics, trackFirstRevenueGenerated)
    private val deeplinkTracking = DeeplinkTracking(applicationScope, deepLinkHandler, firebaseAnalytics)
    private val jewelsTracking = JewelsTracking(observeAssets, preferencesDataStore, applicationScope, firebaseAnalytics, facebookLogger, logger)

    init {
        logger.debug { "init" }
        // Each handler runs in its own child coroutine, so a suspending handler does not hold up
        // the next event. Handlers for events that come close together may therefore finish in any
        // order.
        applicationScope.launch {
            matchManager.events.collect { event ->
                when (event) {
                    is MatchEvent.MatchCreated -> launch { onMatchCreated(event.match) }
                    is MatchEvent.MatchUpdated -> launch { onMatchUpdated(event.match, event.oldMatch) }
                    else -> Unit
                }
            }
        }
        applicationScope.launch {
            chatManager.events.collect { event ->
                if (event is ChatEvent.MessageSent) onMessageSent(event)
            }
        }
        applicationScope.launch {
            registrationManager.events
                .filterIsInstance<RegistrationEvent.Registered>()
                .collect { onRegistered(it) }
        }
        // distinctUntilChanged writes the property only when the count changes. For example,
        // emissions of 3, 3 and 4 matches give two writes, "3" and "4".
        applicationScope.launch {
            matchManager.activeMatches
                .map { matches -> matches.size }
                .distinctUntilChanged()
                .collect { count -> firebaseAnalytics.setUserProperty("active_matches", count.toString()) }
        }
        applicationScope.launch {
            gameCardManager.gameCards
                .map { cards -> cards.size }
                .distinctUntilChanged()
                .collect { count -> firebaseAnalytics.setUserProperty("game_cards", count.toString()) }
        }
        // Unlike the two collectors above, this has no distinctUntilChanged, so every emission
        // writes the property even when the size is the same.
        applicationScope.launch {
            groupManager.groups.collect { groups ->
                firebaseAnalytics.setUserProperty("groups", groups.size.toString())
            }
        }
    }

    /**
     * Handles the creator's side of a new match; the joining side is detected in onMatchUpdated.
     */
    suspend fun onMatchCreated(match: Match) {
        val userId = actorManager.actorUser().userId
        // Checked only after the creator check, so a match created by someone else does not use up
        // the one-time flag. The joining path logs first_match_started for the joining player.
        if (match.creatorId != userId) return
        // This call writes the flag and sends the Adjust event as a side effect. It is made before
        // the method is chosen and whatever kind of match it is.
        val firstMatchStarted = trackFirstMatch()

        val opponent = match.firstOpponent(userId)
        // A single-player match counts as a puzzle even without a puzzleId.
        val isPuzzle = match.puzzleId != null || match.players.size == 1

        // Cases are checked in order, so a tournament rematch reports "tournament". Worked
        // example: an AI opponent who has not joined, with no tournament, round 1 and no match
        // offer, falls to the fifth case and gives "AI". If there is no opponent Player, the
        // result is "puzzle".
        val method = when {
            isPuzzle -> "puzzle"
            opponent is Player && match.tournamentId != null -> "tournament"
            opponent is Player && match.round > 1 -> "revanche"
            opponent is Player && match.matchOffer -> "matchOffer"
            opponent is Player && opponent.type != PlayerType.Random && opponent.joined != true -> when (opponent.type) {
                PlayerType.AI -> "AI"
                PlayerType.Wildcard -> "wildcard"
                else -> "friend"
            }

            opponent is Player -> "pool"
            else -> "puzzle"
        }

        val bundle = buildMatchCreatedBundle(match, method)
        if (firstMatchStarted) {
            firebaseAnalytics.logEvent("first_match_started", bundle)
        }
        // The first_match_started event above is logged in addition to this one, with the same
        // bundle.
        firebaseAnalytics.logEvent(
            when {
                isPuzzle -> "daily_puzzle_started"
                match.tournamentId != null -> "tournament_match_started"
                else -> "level_start"
            },
            bundle
        )

        // Matches that are neither puzzle nor tournament send no Adjust event here.
        if (isPuzzle) {
            Adjust.trackEvent(AdjustEvent("79q6xh"))
        } else if (match.tournamentId != null) {
            Adjust.trackEvent(AdjustEvent("8vojrn"))
        }
        logger.debug { "onMatchCreated: $bundle" }
    }

    /**
     * Covers two cases: the transition to finished, for any player, and a non-creator seeing the
     * first move, which is read as joining a match.
     */
    suspend fun onMatchUpdated(match: Match, oldMatch: Match?) {

        // Without a previous state no transition can be detected, so the event is ignored.
        if (oldMatch == null) return

        val actorUserId = settings.userId ?: return

        // The finish check comes before the creator check, so creators also get level_end.
        if (!oldMatch.finished && match.finished) {
            onMatchFinished(actorUserId, match)
            return
        }

        if (match.creatorId == actorUserId) return
        // Continues only on the update where the first move becomes visible: not seen in oldMatch,
        // seen in match. Later updates return here, so a join is counted once per match.
        if (hasSeenFirstMove(oldMatch) || !hasSeenFirstMove(match)) return

        val firstMatchStarted = trackFirstMatch()
        logger.debug { "onMatchUpdated: $oldMatch -> $match" }

        // Only this path produces "enteredPool", which is the value that makes
        // buildMatchCreatedBundle add pool timing.
        val method = when {
            match.round > 1 -> "acceptRevanche"
            match.matchOffer -> "enteredMatchOffer"
            match.players.any { it.joined == true } -> "enteredPool"
            else -> "receivedFriend"
        }

        val bundle = buildMatchCreatedBundle(match, method)
        if (firstMatchStarted) {
            firebaseAnalytics.logEvent("first_match_started", bundle)
        }

        firebaseAnalytics.logEvent("level_start", bundle)
        logger.debug { "onMatchJoined: $bundle" }
    }

    /**
     * Suspends until scoringManager reports a non-null played count. Returns true only when that
     * count is 0 and the "first_match_tracked" setting is not yet true.
     */
    private suspend fun trackFirstMatch(): Boolean {
        val alreadyPlayed = scoringManager.totalPlayedCount.filterNotNull().first()
        val shouldTrackFirstMatch = alreadyPlayed.toInt() == 0 && !settings.getBoolean("first_match_tracked")
        if (shouldTrackFirstMatch) {
            logger.debug { "onTrackFirstMatch" }
            // The flag is written before returning, so a later call sees it and returns false even
            // if the played count is still 0.
            settings.putBoolean("first_match_tracked", true)
            Adjust.trackEvent(AdjustEvent("2vibsb"))
            return true
        }

        return false
    }

    /**
     * Logs to Firebase, Facebook and Adjust. The level used is the actor's total statistic from
     * absScoring.
     */
    private suspend fun onMatchFinished(actorUserId: String, match: Match) {
        val actorUser = actorManager.actorUser()

        val bundle = buildMatchFinishedBundle(actorUserId, match)
        val score = scoringManager.absScoring(actorUserId)
        // With no scoring yet, level falls back to 1, which also counts as the first finished
        // match.
        val level = score?.statistic?.total ?: 1

        logger.debug { "onMatchFinished: $bundle" }
        if (level == 1) {
            firebaseAnalytics.logEvent("first_match_finished", bundle)
        }
        firebaseAnalytics.logEvent("level_end", bundle)

        if (actorUser.experienceLevel == UserExperienceLevel.Rookie) {
            Adjust.trackEvent(AdjustEvent("63b4rq"))
        }

        // Every finish sends the Facebook achieved-level event with the current level.
        val bundleFacebook = Bundle().apply {
            putInt(AppEventsConstants.EVENT_PARAM_LEVEL, level)
        }
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundleFacebook)

        // When the total is exactly 5, the Facebook completed-tutorial event, an Adjust event and
        // five_matches_finished are sent as well. A total of 6 triggers none of them.
        if (level == 5) {
            val params = Bundle().apply {
                putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1)
            }
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params)
            Adjust.trackEvent(AdjustEvent("k3zrww"))
            firebaseAnalytics.logEvent("five_matches_finished", null)
        }
    }

    /**
     * Suspends only in the "enteredPool" case, where it loads the match's moves.
     */
    private suspend fun buildMatchCreatedBundle(match: Match, method: String): Bundle {
        val bundle = Bundle()
        bundle.putMatch(match)
        bundle.putString("isPremium", if (settings.isPremium) "true" else "false")
        bundle.putString("method", method)

        if (method == "enteredPool") {
            val matchWithMoves = matchManager.loadMatchWithMoves(match.key)
            val lastMove = matchWithMoves?.moves?.lastOrNull()
            if (lastMove != null) {
                val now = EloClock.currentTimeMillis()
                // Whole seconds between now and the last move's creation, cut down to an Int.
                // Example: a move 95,400 ms ago gives 95.
                val poolMatchingInterval = ((now - lastMove.creationDate.time) / 1000L).toInt()
                bundle.putInt("poolMatchingInterval", poolMatchingInterval)

                // First matching upper bound wins, so 95 gives "<120sec". 14400 seconds or more
                // gives "critical". A negative interval from a clock ahead of now falls into
                // "<10sec".
                val poolMatchingPerformance = when {
                    poolMatchingInterval < 10 -> "<10sec"
                    poolMatchingInterval < 20 -> "<20sec"
                    poolMatchingInterval < 30 -> "<30sec"
                    poolMatchingInterval < 45 -> "<45sec"
                    poolMatchingInterval < 60 -> "<60sec"
                    poolMatchingInterval < 75 -> "<75sec"
                    poolMatchingInterval < 90 -> "<90sec"
                    poolMatchingInterval < 120 -> "<120sec"
                    poolMatchingInterval < 180 -> "<180sec"
                    poolMatchingInterval < 240 -> "<240sec"
                    poolMatchingInterval < 300 -> "<300sec"
                    poolMatchingInterval < 600 -> "<600sec"
                    poolMatchingInterval < 1800 -> "<1800sec"
                    poolMatchingInterval < 3600 -> "<3600sec"
                    poolMatchingInterval < 7200 -> "<7200sec"
                    poolMatchingInterval < 14400 -> "<14400sec"
                    else -> "critical"
                }
                bundle.putString("poolMatchingPerformance", poolMatchingPerformance)
            }
        }

        return bundle
    }

    /**
     * Adds the actor's score, when known, and a result string to the shared match fields.
     */
    private fun buildMatchFinishedBundle(actorUserId: String, match: Match): Bundle {
        val bundle = Bundle()
        bundle.putMatch(match)
        bundle.putString("isPremium", if (settings.isPremium) "true" else "false")

        // If the actor is not among the players or has no score, the bundle simply has no "score"
        // key.
        val actorPlayer = match.players.firstOrNull { it.userId == actorUserId }
        actorPlayer?.score?.let { score ->
            bundle.putInt("score", score.toInt())
        }

        val matchRankings = MatchRankings(match)
        // Quit is checked first, so quitting a match that ends in a draw reports "Quit", not
        // "Tie". "Loss" is whatever is left.
        val result = when {
            match.isQuit(actorUserId) -> "Quit"
            matchRankings.isDraw -> "Tie"
            matchRankings.hasWon(actorUserId) -> "Won"
            else -> "Loss"
        }
        bundle.putString("result", result)

        return bundle
    }

    /**
     * A null acknowledgement counts as not seen.
     */
    private fun hasSeenFirstMove(match: Match): Boolean {
        val ack = match.acknowledgement ?: return false
        // Any index 0 or greater counts. Example: index -1, backend -1 and players [-1, 0] gives
        // true.
        return ack.index >= 0 || ack.backend >= 0 || ack.players.any { it >= 0 }
    }

    /**
     * Logs a "chat" event with a context string. Chats that fit none of the known kinds are not
     * logged.
     */
    fun onMessageSent(event: ChatEvent.MessageSent) {
        val chatId = event.chatId
        val from = when (chatId) {
            is ChatId.Direct -> when (chatId.userIds.size) {
                // Direct chats with exactly two users are told apart by the message context
                // prefix. Any other user count is reported as "Multiplayer-GameCard".
                2 -> when {
                    event.message.context?.startsWith("g:") == true -> "OneOnOne-GameCard"
                    event.message.context?.startsWith("j:") == true -> "OneOnOne-Journey"
                    else -> "OneOnOne-Profile"
                }

                else -> "Multiplayer-GameCard"
            }

            is ChatId.Group -> when (chatId.groupType) {
                // Only public groups include the group id in the context value.
                GroupType.Public -> "PublicGroup-${chatId.groupId}"
                GroupType.Private -> "PrivateGroup"
                else -> null
            }

            else -> null
        }
        // Group types other than Public and Private, and other chat id kinds, end here without an
        // event.
        if (from == null) return

        val bundle = Bundle().apply {
            putString("context", from)
        }
        logger.debug { "onMessageSent: $bundle" }
        firebaseAnalytics.logEvent("chat", bundle)
    }

    /**
     * Password registrations are reported with the method value "nickname".
     */
    fun onRegistered(event: RegistrationEvent.Registered) {
        val bundle = Bundle()
        val method = when (event.type) {
            RegistrationType.Password -> "nickname"
            RegistrationType.Facebook -> "facebook"
            RegistrationType.Google -> "google"
        }
        bundle.putString("method", method)
        logger.debug { "onRegistered: $bundle" }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
        Adjust.trackEvent(AdjustEvent("b47xhi"))
    }

    /**
     * Generic entry point from the Tracking interface. Unlike the match handlers, it sends to
     * Firebase Analytics only.
     */
    override fun track(name: String, args: Map<TrackingParam, Any>?) {
        // When args is null, the event is logged without parameters.
        val bundle = args?.let { it.toBundle() }
        logger.debug { "track: $name args=$bundle" }
        firebaseAnalytics.logEvent(name, bundle)
    }

    /**
     * Reports only screenViewTracking's state, not that of the other helpers.
     */
    override val isDisposed: Boolean
        get() = screenViewTracking.isDisposed

    /**
     * Disposes the helper tracking objects in turn. deeplinkTracking goes through tryDispose,
     * unlike the others.
     */
    override fun dispose() {
        screenViewTracking.dispose()
        invitationTracking.dispose()
        actorTracking.dispose()
        adTracking.dispose()
        billingTracking.dispose()
        deeplinkTracking.tryDispose()
        jewelsTracking.dispose()
    }
}
