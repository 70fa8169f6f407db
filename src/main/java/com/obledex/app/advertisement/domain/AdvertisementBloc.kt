/*
 * Counts play units for a user who is not premium or ad-free and sets a trigger flag once enough
 * play has been counted and the configured limits allow another ad. Public methods, the actor and
 * holdings streams, the lifecycle, ad revenue and the match managers post events with add, and
 * mapEventToState turns each event into states. Top-card and match changes become Account events.
 * For each one, account compares the new card state with prevCardAccounting and moves the units a
 * game has earned into the session, total and daily counters when isTrigger fires. onStart
 * restores or creates the Accounting state, but match data arrives only after the two-argument
 * start has been called. Configured unit thresholds are multiplied by 1000 before they are
 * compared with the counters.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration
import com.obledex.app.advertisement.domain.repository.AdvertisementConfigurationRepository
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.billing.domain.usecases.StreamHoldingsUseCase
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.bloc.Transition
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.isAnyActive
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.isOnline
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.utils.toDays
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

internal class AdvertisementBloc(
    private val actorManager: ActorManager,
    private val onlineStatusManager: OnlineStatusManager,
    private val applicationLifecycle: ApplicationLifecycle,
    internal val stateRepository: AdvertisementStateRepository,
    private val getHoldings: GetHoldingsUseCase,
    private val streamHoldings: StreamHoldingsUseCase,
    private val configurationRepository: AdvertisementConfigurationRepository,
    private val advertisementManager: AdvertisementManager
) : AnyBloc<AdvertisementState>(AdvertisementState.Initializing),
    Advertisement {

    internal val logger = EloLogger()

    /**
     * The card accounting state from the last handled Account event. account reads it as the
     * previous state, and it is cleared when the user becomes ad-free.
     */
    private var prevCardAccounting: CardAccountingState? = null

    private var watchdog: Job? by AutoCancelJobDelegate()

    init {
        // This is the base class's start with no arguments, not the two-argument start below.
        start()
    }

    override fun onRewardedVideoWatched() {
        add(AdvertisementEvent.RewardedVideoWatched)
    }

    override fun reset() {
        add(AdvertisementEvent.Reset)
    }

    override fun trigger() {
        add(AdvertisementEvent.Trigger)
    }

    override fun onStart() {
        coroutineScope.launch {
            val configuration = configurationRepository.get()
            // A missing creation date counts as 0 days, and coerceAtLeast(0) keeps a creation date
            // in the future from giving a negative age.
            val daysSinceRegistration = actorManager.actorUser().creationDate?.let { date ->
                (EloClock.currentTimeMillis().toDays() - date.toDays()).coerceAtLeast(0)
            } ?: 0L
            logger.debug { "initializing with configuration $configuration, daysSinceRegistration=$daysSinceRegistration" }

            // New users get no total-units floor. For example, on day 4 with minTotalUnits = 5,
            // totalUnits is raised to at least 5000.
            val minTotalUnits = when {
                daysSinceRegistration > 3 -> configuration.triggerParameters.minTotalUnits.toLong()
                else -> 0L
            }

            val actor = actorManager.actorUser()
            val adFreeUntil = adFreeUntil()
            // A null adFreeUntil is compared as 0, so without an AdFree holding only premium makes
            // the user ad-free.
            val isAdFree = actor.premium || EloClock.currentTimeMillis() < (adFreeUntil ?: 0L)
            if (isAdFree) {
                updateState { AdvertisementState.AdFree(adFreeUntil) }
            } else {
                val restored = stateRepository.get()
                if (restored != null) {
                    logger.debug { "restored state $restored" }

                    val currentDay = currentDay()
                    // On a new day the daily counters are reset. In both branches totalUnits is
                    // raised to the floor.
                    val restoredUpdated = with(restored) {
                        if (this.currentDay != currentDay) {
                            copy(
                                totalUnits = totalUnits.coerceAtLeast(minTotalUnits * 1000L),
                                dayUnits = 0,
                                adsPerDay = 0,
                                currentDay = currentDay
                            )
                        } else {
                            copy(
                                totalUnits = totalUnits.coerceAtLeast(minTotalUnits * 1000L)
                            )
                        }
                    }

                    updateState { restoredUpdated }
                } else {
                    updateState {
                        AdvertisementState.Accounting(totalUnits = minTotalUnits * 1000L, currentDay = currentDay())
                    }
                }
            }

            // Persistence starts only after the initial state has been set earlier in this same
            // coroutine.
            launch(Dispatchers.IO) { startIoUpdates() }
        }

        // Null actors are skipped, and only a change in premium posts ActorChanged.
        coroutineScope.launch {
            actorManager.actorUser
                .filterNotNull()
                .distinctUntilChangedBy { it.premium }
                .collect { actor ->
                    add(AdvertisementEvent.ActorChanged(actor))
                }
        }

        streamHoldings()
            .onEach { logger.verbose { "onHoldings: $it" } }
            .mapNotNull {
                // Lists without an AdFree holding, or with a holding whose expiry is null, produce
                // nothing.
                val adFree = it.firstOrNull { it.asset == Asset.AdFree } ?: return@mapNotNull null
                adFree.adFreeUntil()
            }
            .transformLatest { date ->
                val dateObject = Date(date)
                logger.debug { "ad free until $dateObject" }
                // transformLatest cancels a pending wait when a newer date arrives. The event is
                // posted once now and again at expiry, so mapEventToState re-checks the state when
                // the period ends. A date in the past does not wait.
                add(AdvertisementEvent.AdFreeUntil(dateObject))

                delay(date - EloClock.currentTimeMillis())

                add(AdvertisementEvent.AdFreeUntil(dateObject))
                emit(dateObject)
            }
            .launchIn(coroutineScope)

        coroutineScope.launch {
            // Every lifecycle emission posts a day check, whatever its value.
            applicationLifecycle.collect {
                add(AdvertisementEvent.CheckDayChanged)
            }
        }

        advertisementManager.events.onEach {
            when (it) {
                is AdvertisementManager.Event.Revenue -> {
                    // Ads longer than 30 s raise the duration factor linearly from 1 up to 3 at 120 s.
                    val duration = it.duration - 30.seconds
                    val adjustedAdDurationFactor = (duration.coerceIn(0.seconds, 90.seconds) / 90.seconds).coerceIn(
                        minimumValue = 0.0,
                        maximumValue = 1.0
                    )

                    // Worked example: an ad of 75 s is 45 s past 30 s, and 45 / 90 = 0.5 gives
                    // factor 2.0. The factor multiplies the wait computed by
                    // timeIntervalTillNextAd.
                    val factor = lerp(1f, 3f, adjustedAdDurationFactor.toFloat())
                    logger.info("onAdRevenue: factor=$factor")
                    updateStateOf<AdvertisementState.Accounting> { it.copy(adDurationFactor = factor) }
                }
            }
        }.launchIn(coroutineScope)
    }

    private suspend fun startIoUpdates() = persistAccountingStates(this)

    /**
     * Returns the expiry of the first AdFree holding, or null if there is none.
     */
    private suspend fun adFreeUntil(): Long? = getHoldings()
        .firstOrNull { it.asset == Asset.AdFree }
        ?.adFreeUntil()

    /**
     * Must be called for Account events to arrive. Each of the three streams is collected in its
     * own coroutine.
     */
    fun start(topCardMatchManager: TopCardMatchManager, matchManager: MatchManager) {
        coroutineScope.launch {
            topCardMatchManager.observeActiveMatch(this@AdvertisementBloc)
        }

        coroutineScope.launch {
            matchManager.observeMatchesUpdated(this@AdvertisementBloc)
        }

        coroutineScope.launch {
            matchManager.events
                .filterIsInstance<MatchEvent.MatchUpdated>()
                .collect { add(AdvertisementEvent.MatchUpdated(it.match)) }
        }
    }

    /**
     * Posts each collected state as an Account event. onFinished runs only if the flow completes
     * without an exception or cancellation.
     */
    internal fun onCardAccounting(flow: Flow<CardAccountingState>, onFinished: () -> Unit) {
        coroutineScope.launch {
            flow.collect { nextState ->
                onCardAccounting(nextState)
            }

            onFinished()
        }
    }

    internal fun onCardAccounting(state: CardAccountingState) {
        add(AdvertisementEvent.Account(state))
    }

    /**
     * After any transition whose currentState is an Accounting state from an earlier day, posts
     * DayChanged so the daily counters are reset.
     */
    override suspend fun onTransition(transition: Transition<Any, AdvertisementState>) {
        super.onTransition(transition)

        (transition.currentState as? AdvertisementState.Accounting)?.let { currentState ->
            val currentDay = currentState.currentDay

            if (currentDay != currentDay()) {
                add(AdvertisementEvent.DayChanged)
            }
        }
    }

    override fun onError(error: Throwable) {
        logger.error(error) { "error occurred" }
    }

    override fun mapEventToState(event: Any): Flow<AdvertisementState> {
        return when (event) {
            is AdvertisementEvent.ActorChanged, is AdvertisementEvent.AdFreeUntil -> flow {
                val currentState = currentState
                val adFree = (event as? AdvertisementEvent.ActorChanged)?.actor?.premium
                    ?: actorManager.actorUser().premium
                val adFreeUntil = (event as? AdvertisementEvent.AdFreeUntil)?.date?.time ?: adFreeUntil()

                val isNotAdFree = !adFree && EloClock.currentTimeMillis() >= (adFreeUntil ?: 0L)

                logger.debug { "actor or ad free changed: isEloPlus=$adFree; adFreeUntil=${adFreeUntil?.let { Date(it) }}" }
                // Three cases. If the user stops being ad-free while in AdFree, the stored
                // Accounting is restored with session data cleared. If the user is not ad-free and
                // not in AdFree, nothing is emitted. If the user becomes ad-free, the state
                // changes to AdFree.
                val targetState = when {
                    isNotAdFree || currentState is AdvertisementState.AdFree -> when {
                        isNotAdFree && currentState is AdvertisementState.AdFree -> {
                            stateRepository.get()
                                ?.copy(
                                    units = 0,
                                    adsPerDay = 0,
                                    currentDay = currentDay(),
                                    accountings = emptyMap(),
                                    trigger = false
                                )
                                ?: AdvertisementState.Accounting(currentDay = currentDay())
                        }

                        else -> null
                    }

                    else -> {
                        watchdog = null
                        prevCardAccounting = null

                        if (currentState is AdvertisementState.Accounting) {
                            // A cleared Accounting state is emitted before AdFree, so the last
                            // Accounting value has no game accountings and no pending trigger.
                            emit(
                                currentState.copy(
                                    units = 0,
                                    adsPerDay = 0,
                                    currentDay = currentDay(),
                                    accountings = emptyMap(),
                                    trigger = false
                                )
                            )
                        }

                        AdvertisementState.AdFree(adFreeUntil)
                    }
                }

                if (targetState != null) {
                    emit(targetState)
                }
            }

            is AdvertisementEvent.Reset -> flow {
                (currentState as? AdvertisementState.Accounting)?.let { currentState ->
                    emit(
                        currentState.copy(units = 0, adsPerDay = 0, trigger = false)
                    )
                }
            }

            is AdvertisementEvent.Trigger -> flow {
                // Forces a trigger. Any state that is not Accounting, including AdFree, is
                // replaced with a fresh Accounting state.
                val currentState = currentState

                val nextState = when (currentState) {
                    is AdvertisementState.Accounting -> currentState.copy(trigger = true)
                    else -> AdvertisementState.Accounting(currentDay = currentDay(), trigger = true)
                }

                logger.info { "onTrigger: $currentState -> $nextState" }
                emit(
                    nextState
                )
            }

            is AdvertisementEvent.TopCardMatchChanged -> flow {
                onTopCardMatchChanged(event)
            }

            is AdvertisementEvent.MatchUpdated -> flow {
                onMatchUpdated(event)
            }

            is AdvertisementEvent.MatchesUpdated -> flow {
                (currentState as? AdvertisementState.Accounting)?.let { currentState ->
                    if (currentState.accountings.keys != event.matchIds) {
                        val accountings = currentState.accountings.toMutableMap()
                        // Removing from the key view of the mutable copy drops the accountings of
                        // matches that are no longer listed.
                        accountings.keys.retainAll(event.matchIds)
                        emit(
                            currentState.copy(accountings = accountings)
                        )
                    }
                }
            }

            is AdvertisementEvent.Account -> flow {
                // prevCardAccounting must be updated after account runs, because account reads it
                // as the previous state.
                account(event.nextState)
                prevCardAccounting = event.nextState
            }

            is AdvertisementEvent.RewardedVideoWatched -> flow {
                (currentState as? AdvertisementState.Accounting)?.let { currentState ->
                    logger.debug { "onRewardedVideoWatched" }

                    // intervalBetweenAds holds the time of the last watched ad. trigger subtracts
                    // it from now.
                    emit(
                        currentState.copy(
                            units = 0,
                            intervalBetweenAds = EloClock.currentTimeMillis(),
                            adsPerDay = currentState.adsPerDay + 1,
                            trigger = false,
                            totalAdsWatched = currentState.totalAdsWatched + 1
                        )
                    )
                }
            }

            is AdvertisementEvent.CheckDayChanged -> flow {
                (currentState as? AdvertisementState.Accounting)?.let { currentState ->
                    val currentDay = currentDay()

                    // Unlike DayChanged, this emits only when the day has actually changed.
                    if (currentState.currentDay != currentDay) {
                        emit(
                            currentState.copy(dayUnits = 0, adsPerDay = 0, currentDay = currentDay)
                        )
                    }
                }
            }

            is AdvertisementEvent.DayChanged -> flow {
                (currentState as? AdvertisementState.Accounting)?.let { currentState ->
                    logger.debug { "onDayChanged" }
                    // Resets unconditionally, because onTransition has already seen the stale day.
                    emit(
                        currentState.copy(dayUnits = 0, adsPerDay = 0, currentDay = currentDay())
                    )
                }
            }

            is AdvertisementEvent.Terminate -> flow {
                delay(125)
                emit(AdvertisementState.Terminated)
                dispose()
            }

            else -> emptyFlow()
        }
    }

    /**
     * Acts only while the previous card state is Active on the same match. The refreshed match and
     * timestamp are posted as a new Account event.
     */
    private fun onMatchUpdated(event: AdvertisementEvent.MatchUpdated) {
        (prevCardAccounting as? CardAccountingState.Active)
            ?.takeIf { it.matchId == event.match.matchId }
            ?.let {
                logger.debug { "onMatchUpdated: ${event.match.key}, waitingForBackendMove: ${event.waitingForBackendMove}" }
                onCardAccounting(
                    it.copy(
                        match = event.match,
                        waitingForBackendMove = event.waitingForBackendMove,
                        timestamp = EloClock.currentTimeMillis()
                    )
                )
            }
    }

    private fun onTopCardMatchChanged(event: AdvertisementEvent.TopCardMatchChanged) {
        logger.debug { "onTopCardMatchChanged: ${event.topCardMatch}" }
        val topCardMatch = event.topCardMatch
        onCardAccounting(
            when (topCardMatch) {
                // A null top-card match becomes None, which account treats as leaving any active
                // game.
                null -> CardAccountingState.None()
                else -> CardAccountingState.Active(topCardMatch.match, topCardMatch.waitingForBackendMove)
            }
        )
    }

    /**
     * Returns without emitting if there is no user id, the state is not Accounting, or a trigger
     * is already pending. No units are counted while an ad is pending.
     */
    private suspend fun FlowCollector<AdvertisementState.Accounting>.account(nextState: CardAccountingState) {
        val actorUserId = actorManager.userId ?: return
        val state = currentState as? AdvertisementState.Accounting ?: return
        if (state.trigger) return

        val nextActive = nextState as? CardAccountingState.Active
        val prevState = this@AdvertisementBloc.prevCardAccounting

        // If the previous card was not counting, the new match only gets a fresh GameAccounting,
        // and only if it is not yet tracked.
        if (prevState !is CardAccountingState.Active || !prevState.isAccounting) {
            logger.debug { "account $nextState -> prev state not accounting" }

            val accountings = when {
                nextState is CardAccountingState.Active -> {
                    nextState.match
                        ?.takeIf { !state.accountings.containsKey(it.matchId) }
                        ?.let { match ->
                            state.accountings + Pair(
                                match.matchId,
                                GameAccounting(
                                    active = nextState.isActive(actorUserId),
                                    ackIndex = nextState.ackIndex(actorUserId)
                                )
                            )
                        }
                        ?: state.accountings
                }

                else -> state.accountings
            }

            // The identity check works because + builds a new map, while the fallback returns the
            // same instance when nothing changed.
            if (accountings !== state.accountings) {
                emit(
                    state.copy(accountings = accountings)
                )
            }
            return
        }

        logger.debug { "account $nextState" }

        val configuration = configurationRepository.get()

        // Updates the previous match's accounting, creating it if it does not exist, with the step
        // from prevState to nextState.
        val gameAccounting = getOrCreateGameAccount(state, prevState, actorUserId)
            .update(actorUserId, prevState, nextState, configuration)

        // Holds only the entries that changed. They are merged over the existing map at the emit
        // below, so entries for other matches are kept.
        val accountings = HashMap<String, GameAccounting>().apply { put(prevState.matchId, gameAccounting) }

        if (nextActive != null) {
            val newMatchId = nextActive.matchId.takeIf { nextMatchId ->
                nextMatchId != prevState.matchId && !state.accountings.containsKey(nextMatchId)
            }

            if (newMatchId != null) {
                accountings[newMatchId] = GameAccounting(
                    active = nextActive.isActive(actorUserId),
                    ackIndex = nextActive.ackIndex(actorUserId)
                )
            }
        }

        val (gameUnits, isTriggered) = when {
            // isTrigger requires the same match, so the entry removed here is the one just
            // updated. Its gameUnits move into the counters, and the match starts again from a
            // fresh GameAccounting.
            nextActive != null && isTrigger(actorUserId, prevState, nextActive) -> {
                val gameUnits = accountings.remove(nextActive.matchId)?.gameUnits ?: 0L
                logger.debug { "account: isTrigger; gameUnits=$gameUnits" }

                val opponentId = nextActive.match?.firstOpponent(actorUserId)?.userId

                accountings[nextActive.matchId] = GameAccounting(
                    active = nextActive.isActive(actorUserId),
                    ackIndex = nextActive.ackIndex(actorUserId)
                )

                // The trigger check sees the session units including this game, but totalUnits and
                // dayUnits as they were before it.
                gameUnits to trigger(
                    now = EloClock.currentTimeMillis(),
                    opponent = opponentId,
                    units = state.units + gameUnits,
                    isFinished = nextActive.isFinished,
                    state = state,
                    configuration = configuration
                )
            }

            else -> 0L to null
        }

        emit(
            with(state) {
                // Outside the trigger case, isTriggered is null and the existing flag, which is
                // false here, is kept.
                copy(
                    units = units + gameUnits,
                    totalUnits = totalUnits + gameUnits,
                    dayUnits = dayUnits + gameUnits,
                    accountings = this.accountings + accountings,
                    trigger = isTriggered ?: trigger
                )
            }
        )
    }

    private fun getOrCreateGameAccount(
        currentState: AdvertisementState.Accounting,
        prevState: CardAccountingState.Active,
        actorUserId: String
    ): GameAccounting {
        return currentState.accountings[prevState.matchId] ?: GameAccounting(
            active = prevState.isActive(actorUserId),
            ackIndex = prevState.ackIndex(actorUserId)
        )
    }

    private fun isTrigger(actorUserId: String, prevState: CardAccountingState.Active, nextState: CardAccountingState.Active): Boolean {
        // True only when the match stays the same, the actor goes from active to inactive, and the
        // next match is a Match with an active state. A null or non-Match value gives false.
        return prevState.matchId == nextState.matchId &&
            (prevState.isActive(actorUserId) && !nextState.isActive(actorUserId) && (nextState.match as? Match)?.isAnyActive() == true)
    }

    private suspend fun trigger(
        now: Long,
        opponent: String?,
        units: Long,
        isFinished: Boolean,
        state: AdvertisementState.Accounting,
        configuration: AdvertisementConfiguration
    ): Boolean {
        // A finished match never triggers an ad.
        if (isFinished) {
            return false
        }
        return with(state) {
            trigger(
                now = now,
                opponent = opponent,
                units = units,
                intervalBetweenAds = intervalBetweenAds,
                totalUnits = totalUnits,
                dayUnits = dayUnits,
                adsPerDay = adsPerDay,
                adDurationFactor = adDurationFactor,
                configuration = configuration
            )
        }
    }

    /**
     * All five conditions must hold. For example, with minUnits = 10 and an online opponent adding
     * 5, units must exceed 15000.
     */
    private suspend fun trigger(
        now: Long,
        opponent: String?,
        units: Long,
        intervalBetweenAds: Long,
        totalUnits: Long,
        dayUnits: Long,
        adsPerDay: Int,
        adDurationFactor: Float,
        configuration: AdvertisementConfiguration
    ): Boolean = units > configuration.triggerParameters.minUnits * 1000 + increaseThreshold(opponent, configuration) &&
        now - intervalBetweenAds > (timeIntervalTillNextAd(configuration.triggerParameters, adsPerDay, adDurationFactor) * 1000) &&
        totalUnits > configuration.triggerParameters.minTotalUnits * 1000 &&
        dayUnits > configuration.triggerParameters.minDayUnits * 1000 &&
        adsPerDay < configuration.triggerParameters.maxAdsPerDay

    /**
     * The extra threshold applies only when the opponent is known and online. A missing
     * "opponentIsOnline" key adds nothing.
     */
    private suspend fun increaseThreshold(userId: String?, configuration: AdvertisementConfiguration): Long {
        if (userId == null) return 0

        val isOnline = onlineStatusManager.isOnline(userId)
        if (!isOnline) {
            return 0L
        }

        return (configuration.triggerParameters.increaseThresholdWhen["opponentIsOnline"] ?: 0) * 1000L
    }

    /**
     * Returns seconds, because trigger multiplies the result by 1000 before comparing it with a
     * gap in milliseconds. Example: maxAdsPerDay 6, easing 0.1, minimum 300 s and factor 1 give
     * 240 s at 1 ad and 360 s at 5 ads.
     */
    private fun timeIntervalTillNextAd(
        configuration: AdvertisementConfiguration.TriggerParameters,
        adsPerDay: Int,
        adDurationFactor: Float
    ) = (1 - (configuration.maxAdsPerDay * 0.5f - adsPerDay) * configuration.adFrequencyEasingFactor) * adDurationFactor * configuration.minTimeIntervalBetweenAds

    override fun onAdFree(holding: Holding) {}

    companion object {
        /**
         * Whole days since the epoch, truncated, so the day changes at UTC midnight.
         */
        internal fun currentDay(): Long =
            TimeUnit.DAYS.convert(EloClock.currentTimeMillis(), TimeUnit.MILLISECONDS)
    }
}

/**
 * Returns the expiration date of this [Holding] in milliseconds, or `null` if
 * the holding has no valid expiration date or the asset type is not [Asset.AdFree].
 */
internal fun Holding.adFreeUntil(): Long? =
    when {
        // A holding that is not AdFree, or has a null date, gives null. Otherwise count is added
        // to the date in milliseconds, so a date T with count 86400000 gives T + 86400000.
        asset != Asset.AdFree -> null
        else -> date?.let { it.time + count }
    }
