/*
 * Drives the tournament screen by turning TournamentEvent values into TournamentState values,
 * running the loading, joining and polling coroutines, and navigating into matches. A Load event
 * cancels every tracked job and starts load(). load() resolves the tournament and game package,
 * picks the Active, Started or Finished state through evaluateState, and then launches pollers for
 * the tournament, batches, progress, rank, premium flag and chat in that job's scope. The pollers
 * report back either as events handled by mapEventToState or as updateState callbacks. Match ids
 * from active matches, closed batches and join results all end in playMatch, which keeps the same
 * match id from being opened twice in a row.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.chat.domain.usecases.PollChatUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.navigator.TournamentMatchArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.currentSchedule
import com.obledex.app.feature.tournament.domain.models.participant
import com.obledex.app.feature.tournament.domain.models.remainingMatchStartCounts
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.JoinTournamentBatchUseCase
import com.obledex.app.feature.tournament.domain.usecase.JoinTournamentUseCase
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentLeaderboardUseCase
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentParticipantUsersUseCase
import com.obledex.app.feature.tournament.domain.usecase.ObserveActorRankingUseCase
import com.obledex.app.feature.tournament.domain.usecase.PollTournamentBatchUseCase
import com.obledex.app.feature.tournament.domain.usecase.PollTournamentProgressUseCase
import com.obledex.app.feature.tournament.domain.usecase.PollTournamentUseCase
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

class TournamentViewModel(
    private val destination: NavigationDestination,
    private val tournamentRepository: TournamentRepository,
    private val gamePackageManager: GamePackageRepository,
    private val actorManager: ActorManager,
    private val pollChat: PollChatUseCase,
    private val navigator: EloNavigation,
    private val loadTournamentParticipantUsers: LoadTournamentParticipantUsersUseCase,
    private val joinTournamentBatch: JoinTournamentBatchUseCase,
    private val joinTournament: JoinTournamentUseCase,
    private val observeActorRanking: ObserveActorRankingUseCase,
    private val matchManager: MatchManager,
    private val tournamentLeaderboard: LoadTournamentLeaderboardUseCase,
    private val pollTournamentBatch: PollTournamentBatchUseCase
) : Bloc<TournamentState, TournamentEvent>(TournamentState.Loading()), ScreenViewModel {

    /**
     * Construction fails with IllegalArgumentException when the destination carries no args or
     * args that are not TournamentArgs, so every later use of args.tournamentId can rely on it
     * being present.
     */
    private val args = (destination.args ?: throw IllegalArgumentException("no args provided"))
            .let { it as? TournamentArgs ?: throw IllegalArgumentException("unable to cast args to ${TournamentArgs::class.java.simpleName}") }
    private val logger: Logger = EloLogger()
    /**
     * Tags every log line of this view model with the tournament id, so the logs of several
     * tournament screens can be told apart.
     */
    private val marker = Marker(args.tournamentId)

    /**
     * Holds the id of the last match handed to playMatch. It is shared by the
     * TournamentBatchClosed path and the polling path in load(), so whichever of them reaches a
     * match first wins and the other is skipped.
     */
    private val lastMatchId = AtomicReference<String?>(null)

    /**
     * Returns true after navigating to the match screen, and false when the id equals the previous
     * one. Only consecutive repeats are skipped: for the sequence A, A, B, A, matches A, B and A
     * are opened, because getAndSet replaces the stored id each time.
     */
    internal suspend fun playMatch(actorMatchId: String, tournament: Tournament.Regular): Boolean {
        if (lastMatchId.getAndSet(actorMatchId) != actorMatchId) {
            logger.info(marker = marker) { "playMatch: $actorMatchId" }
            val navigationResult = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
            navigator.navigate(
                ScreenName.TournamentMatch,
                TournamentMatchArgs(MatchKey(actorMatchId), tournament.tournamentId, tournament.gameId),
                navigationResult
            )
            // Suspends until the match screen writes a result other than Initial into the shared
            // flow, so the caller resumes only when the match screen reports back.
            navigationResult.first { it != NavigationResult.Initial }
            return true
        } else {
            logger.info(marker = marker) { "playMatch: $actorMatchId -> skipping; already played" }
            return false
        }
    }

    /**
     * Keys for the tracked jobs. Stop and Load cancel all of them together through
     * jobs.cancelAll().
     */
    private enum class JobName {
        Load, JoinTournament, JoinTournamentBatch
    }

    private val jobs = Jobs<JobName>(coroutineScope)

    init {
        logger.debug(marker = marker) { "init" }
        start()
    }

    private fun launchJob(jobName: JobName, block: suspend CoroutineScope.() -> Unit) {
        jobs.launch(jobName, block)
    }

    override fun saveState(): Any? {
        return super.saveState()
    }

    /**
     * Wraps a state-transforming callback in an UpdateState event. The helper calls below use it
     * to queue state changes through add() instead of setting the state directly.
     */
    override fun mapUpdateStateEvent(callback: suspend (TournamentState) -> TournamentState?): TournamentEvent {
        return TournamentEvent.UpdateState(callback)
    }

    override fun mapEventToState(event: TournamentEvent): Flow<TournamentState> = when (event) {
        is TournamentEvent.Stop -> flow {
            logger.debug(marker = marker) { "onStop" }
            // Cancels the load job, together with the pollers launched in its scope, and any
            // running join jobs. No state is emitted.
            jobs.cancelAll()
        }

        is TournamentEvent.Load -> flow {
            logger.debug(marker = marker) { "onLoad" }
            // The state is captured before cancelling, so load() starts from the tournament and
            // game package already held, and it only refetches what is missing.
            val currentState = currentState
            jobs.cancelAll()
            launchJob(JobName.Load) { load(currentState, this) }
        }

        is TournamentEvent.Finished -> flow {
            // Emits the state carried by the event unchanged, with no phase check.
            emit(event.state)
        }

        is TournamentEvent.GoBack -> flow {
            val myState = currentState
            myState.tournament?.let {
                // Flags the tournament before leaving, so a later HandleBack on this tournament
                // sees isTournamentFlagged and navigates back directly instead of emitting
                // LeaveScreen again.
                tournamentRepository.flagTournament(it.tournamentId, true)
            }
            navigator.goBack(destination)
        }

        is TournamentEvent.HandleBack -> flow {
            val now = EloClock.now()
            val myState = currentState
            val started = myState as? TournamentState.Started
            val tournamentProgress = started?.tournamentProgress
            // Counts the match starts still to come from the current time and the Started
            // progress, or null progress for any other state. With no tournament it counts 0.
            val numOfUpcomingBatches = myState.tournament?.let { it.remainingMatchStartCounts(now, tournamentProgress) } ?: 0
            // Back leaves the screen at once unless the state is Started, the actor joined, a
            // schedule is current, the tournament is not finished, at least one match start
            // remains and the tournament is not flagged. Only in that case is LeaveScreen sent
            // through notificationChannel instead.
            if (started == null) {
                navigator.goBack(destination)
            } else {
                if (!started.tournament.actorJoined) {
                    navigator.goBack(destination)
                } else if (started.tournament.currentSchedule(now) == null) {
                    navigator.goBack(destination)
                } else if (started.tournament.isFinished(now)) {
                    navigator.goBack(destination)
                } else if (numOfUpcomingBatches == 0) {
                    navigator.goBack(destination)
                } else {
                    val isFlagged = tournamentRepository.isTournamentFlagged(started.tournament.tournamentId)
                    if (!isFlagged) {
                        notificationChannel.emit(TournamentEvent.LeaveScreen(started.actorJoined))
                    } else {
                        navigator.goBack(destination)
                    }
                }
            }
        }

        is TournamentEvent.TournamentUpdated -> flow {
            val myState = currentState
            // The update is applied only while the state is Active; in any other state the event
            // is dropped without emitting.
            if (myState is TournamentState.Active) {
                emit(
                    myState.copy(
                        tournament = event.tournament,
                        tournamentParticipants = event.tournamentParticipants,
                    )
                )
            }
        }

        is TournamentEvent.JoinTournament -> flow {
            val myState = currentState
            // A non-null action, for example Joining, means a join is already in progress, so a
            // repeated tap is ignored. Otherwise Joining is emitted first and the join job is
            // started with the pre-join state.
            if (myState.action != null) {
                // do nothing
            } else {
                emit(myState.update(action = Action.Joining))
                launchJob(JobName.JoinTournament) { joinTournament(myState) }
            }
        }

        is TournamentEvent.JoinTournamentBatch -> flow {
            // A batch can only be joined once the schedule has started, so the event is ignored in
            // every other state and while another action is running.
            val myState = currentState as? TournamentState.Started
            if (myState == null) {
                // do nothing
            } else if (myState.action != null) {
                // do nothing
            } else {
                emit(myState.copy(action = Action.Joining))
                launchJob(JobName.JoinTournamentBatch) { joinTournamentBatch(myState) }
            }
        }

        is TournamentEvent.TournamentBatchUpdated -> flow {
            val myState = currentState as? TournamentState.Started ?: return@flow
            val tournamentBatch = event.tournamentBatch
            val tournamentBatchParticipants = event.tournamentBatchParticipants

            // Analyse isNextBatch
            val myBatchId = myState.tournamentBatch
            // A batch counts as the next one only when the current batch is closed, the actor is
            // in it and the id differs. Example: the current batch B1 is closed with the actor in
            // it, and a poll delivers B2, so B2 goes into the next slot. A later poll of B1
            // replaces the current batch, so the closed batch stays current until
            // TournamentBatchClosed promotes the next one.
            val isNextBatch = 
                myBatchId != null &&
                        myBatchId.closed &&
                        myBatchId.hasJoined(myState.actorUserId) &&
                        myBatchId.batchId != tournamentBatch.batchId
            if (tournamentBatch != myState.tournamentBatch) {
                logger.debug(marker = marker) {
                    "onTournamentBatchUpdated: ${tournamentBatch.batchId}[${tournamentBatch.index}]; " +
                            "actorParticipant=${tournamentBatch.participant(myState.actorUserId)}; " +
                            "size=${tournamentBatch.size}; " +
                            "closed=${tournamentBatch.closed} -> isNextBatch=${isNextBatch}"
                }
            }
            // End of analysis
            emit(if (isNextBatch)
                myState.copy(
                    nextTournamentBatch = tournamentBatch,
                    nextTournamentBatchParticipants = tournamentBatchParticipants,
                ) else
                myState.copy(
                    tournamentBatch = tournamentBatch,
                    tournamentBatchParticipants = tournamentBatchParticipants,
                ))
        }

        is TournamentEvent.TournamentBatchClosed -> flow {
            val myState = currentState as? TournamentState.Started ?: return@flow

            logger.info(marker = marker) { "onTournamentBatchClosed: actorMatchId=${event.actorMatchId}; state=${state}" }
            // The match id is resolved in order: first the id carried by the event, then the
            // actor's participant matchId in the current batch, and then the first active match
            // whose tournamentId equals this tournament's id. When all three are null, no match is
            // played but the batches are still promoted.
            val actorMatchId = event.actorMatchId ?: myState.tournamentBatch?.let {
                it.participant(myState.actorUserId)
            }?.matchId ?: matchManager.activeMatches.value.firstOrNull {
                it.tournamentId == myState.tournament.tournamentId
            }?.matchId
            // Ids equal to lastMatchId are not relaunched here, which avoids reopening a match
            // that the polling path in load() has already opened.
            if (actorMatchId != null && actorMatchId != lastMatchId.get()) {
                // Launched in the view model scope, not in the scope of the running job
                coroutineScope.launch {
                    playMatch(actorMatchId, myState.tournament)
                }
                // Waits 500 ms after launching playMatch before the batch swap below is emitted.
                delay(500.milliseconds)
            }
            // Promotes the pending next batch to current. When there is no next batch, the current
            // batch becomes null with no participants.
            emit(myState.copy(
                tournamentBatch = myState.nextTournamentBatch,
                tournamentBatchParticipants = myState.nextTournamentBatchParticipants,
                nextTournamentBatch = null,
                nextTournamentBatchParticipants = emptyList(),
            ))
        }

        else -> emptyFlow()
    }

    /**
     * Joins the tournament held in the given state. A null tournament throws from requireNotNull,
     * and that throw is reported like any other join failure. A join that returns a non-Regular
     * tournament leads to tournamentNotFoundState.
     */
    internal suspend fun joinTournament(currentState: TournamentState) {
        logger.debug(marker = marker) { "joinTournament: ${currentState::class.java.simpleName}" }
        try {
            val tournament = requireNotNull(currentState.tournament)
            val regularTournament = joinTournament.invoke(tournament) as? Tournament.Regular
            if (regularTournament == null) {
                add(mapUpdateStateEvent { it.tournamentNotFoundState() } ?: throw IllegalArgumentException("no update state event defined"))
            } else {
                logger.debug(marker = marker) { "joinTournament.2" }
                // With default arguments, evaluateState returns null when the phase did not change
                // or when the actor or game package is missing. In that case the state is kept and
                // only patched through joinedTournamentState. Otherwise the freshly built state
                // replaces it.
                val targetState = evaluateState(currentState, regularTournament)
                logger.debug(marker = marker) { "joinTournament.3 ${targetState?.let { it::class.java.simpleName }}" }
                if (targetState != null) {
                    updateState {
                        logger.debug(marker = marker) { "joinTournament.4" }
                        targetState
                    }
                } else {
                    add(mapUpdateStateEvent(joinedTournamentState(regularTournament)) ?: throw IllegalArgumentException("no update state event defined"))
                }
            }
        } catch (e: Throwable) {
            // Cancellation, for example from Stop or Load calling cancelAll, is rethrown so it is
            // not reported as a failed join.
            if (e is CancellationException) throw e
            notificationChannel.emit(TournamentEvent.JoinTournamentFailed)
            add(mapUpdateStateEvent { it.joinFailedState() } ?: throw IllegalArgumentException("no update state event defined"))
        }
    }

    /**
     * Joins the actor to a batch and maps each result to a state change. The action set to Joining
     * by the event is not reset here; it is only changed by the state callbacks added below.
     */
    internal suspend fun joinTournamentBatch(currentState: TournamentState.Started) {
        try {
            val actorUserId = currentState.actor.userId
            val joinResult = joinTournamentBatch.invoke(actorUserId, currentState.tournament)
            logger.info(marker = marker) { "joinTournamentBatch: $joinResult" }
            when (joinResult) {
                is JoinTournamentBatchUseCase.Result.Nothing -> {
                    add(mapUpdateStateEvent { it.batchJoinNothingState() } ?: throw IllegalArgumentException("no update state event defined"))
                }

                is JoinTournamentBatchUseCase.Result.MatchCreated -> {
                    // Treat as if the batch was closed
                    add(TournamentEvent.TournamentBatchClosed(actorMatchId = joinResult.match.matchId))
                }

                else -> {
                    // Suspends until a Started state appears whose current batch lists the actor,
                    // which happens when the batch poll reflects the join. Only after that is
                    // batchJoinedState applied.
                    filterIsInstance<TournamentState.Started>().firstOrNull {
                        it.tournamentBatch?.hasJoined(actorUserId) == true
                    }
                    add(mapUpdateStateEvent { it.batchJoinedState() } ?: throw IllegalArgumentException("no update state event defined"))
                }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown; every other error emits JoinTournamentBatchFailed and
            // applies batchJoinFailedState.
            if (e is CancellationException) throw e
            notificationChannel.emit(TournamentEvent.JoinTournamentBatchFailed)
            add(mapUpdateStateEvent { it.batchJoinFailedState() } ?: throw IllegalArgumentException("no update state event defined"))
        }
    }

    /**
     * The coroutineScope parameter is the Load job's scope and shadows the view model's own scope.
     * Everything launched with launchIn below is a child of that job, so the pollers live only as
     * long as that job.
     */
    internal suspend fun load(currentState: TournamentState, coroutineScope: CoroutineScope) {
        val actorUser = actorManager.actorUser()

        val myState = currentState
        // A tournament already held in state is reused; the repository is queried only when the
        // state has none. A non-Regular or missing result ends in the fetching-error state without
        // starting any polling.
        val tournament = myState.tournament ?: tournamentRepository.getTournament(args.tournamentId)
        val tournamentRegular = tournament as? Tournament.Regular
        if (tournamentRegular == null) {
            updateState { myState.toTournamentFetchingError() }
        } else {
            // Start polling matches
            val activeMatchId = matchManager.activeMatches
                .mapNotNull { matches ->
                    matches.find {
                        it.tournamentId == tournamentRegular.tournamentId
                    }?.matchId
                }
            // Match ids of the actor from closed batches in states emitted after the captured one.
            // The identity check skips the snapshot itself, so a batch that was already closed at
            // load time does not start a match again here.
            val batchMatchId = state
                .filter { myState !== it }
                .filterIsInstance<TournamentState.Started>()
                .filter { it.tournamentBatch?.closed == true }
                .mapNotNull { started ->
                    started.tournamentBatch?.let { it.participant(started.actorUserId) }?.matchId
                }
            // Merges the match ids of both sources
            channelFlow {
                launch { activeMatchId.collect { send(it) } }
                launch { batchMatchId.collect { send(it) } }
            }
                .distinctUntilChanged()
                .onEachLatest {
                    logger.info(marker = marker) { "playing match $it in 10 secs" }
                    delay(5.seconds)
                    playMatch(it, tournamentRegular)
                }.launchIn(coroutineScope)
            // A missing game package leaves the state at toGameFetchingError, and none of the
            // pollers below are started.
            val gamePackage = myState.gamePackage ?: gamePackageManager.gamePackage(tournamentRegular.gameId)
            if (gamePackage == null) {
                updateState { myState.toGameFetchingError() }
            } else {
                // Only a Loading state gets loadedState; a reload from an existing state skips
                // straight to evaluation.
                if (myState is TournamentState.Loading) {
                    add(mapUpdateStateEvent { it.loadedState(actorUser, tournamentRegular, gamePackage) } ?: throw IllegalArgumentException("no update state event defined"))
                }
                val (value, duration) = measureTimedValue {
                    // force = true rebuilds the state even when the phase is unchanged, so a
                    // reload refreshes participants, progress and leaderboard. A null result,
                    // caused only by a missing actor or package, keeps the current state.
                    evaluateState(myState, tournamentRegular, actor = actorUser, gp = gamePackage, force = true)
                }
                logger.debug(marker = marker) { "evaluate state took $duration" }

                updateState { value ?: it }

                pollTournament(actorUser, coroutineScope)
                pollTournamentBatchAndProgress(actorUser, tournamentRegular, coroutineScope)
                pollActorRank(actorUser, tournamentRegular, coroutineScope)
                // Reacts only when the premium flag of the actor changes; other changes to the
                // user do not update the state.
                actorManager.actorUser.filterNotNull().distinctUntilChangedBy { it.premium }
                    .onEach {
                        add(mapUpdateStateEvent { state -> state.premiumUserState(it) } ?: throw IllegalArgumentException("no update state event defined"))
                    }.launchIn(coroutineScope)
                pollChat(tournamentRegular, coroutineScope)
            }
        }
    }

    private suspend fun pollChat(tournament: Tournament, coroutineScope: CoroutineScope) {
        // Subscribes to the public group chat whose id is "tournament:" followed by the tournament
        // id, and merges each update into the state through pollChatState.
        pollChat.invoke(ChatId.Group(GroupType.Public, "tournament:${tournament.tournamentId}"))
            .onEach {
                updateState { state ->
                    state.pollChatState(it)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Each polled Regular tournament is evaluated against the live state. A phase change yields a
     * new state. When the phase is the same, participant users are reloaded only for an Active
     * state whose participantUserIds changed. Both cases are merged through
     * tournamentUpdatedState.
     */
    private fun pollTournament(actorUser: User, coroutineScope: CoroutineScope) {
        logger.debug(marker = marker) { "polling tournament" }
        PollTournamentUseCase(tournamentRepository).invoke(args.tournamentId)
            .filterIsInstance<Tournament.Regular>()
            .onEachLatest { tournament ->
                logger.debug(marker = marker) { "onTournamentUpdated: evaluating state" }
                val myState = currentState
                val newState = evaluateState(currentState, tournament)
                val updateUserParticipants = newState == null && tournament.participantUserIds != myState.tournament?.participantUserIds
                val participantUsers = if (newState == null && updateUserParticipants && myState is TournamentState.Active)
                    loadTournamentParticipantUsers.load(actorUser.userId, tournament)
                else
                    null
                updateState { state ->
                    state.tournamentUpdatedState(newState, tournament, participantUsers)
                }
            }.launchIn(coroutineScope)
    }

    /**
     * Chooses the phase with this precedence: finished, then schedule started, then not yet
     * started. It returns null when the actor or package is missing, or when the state already has
     * that phase and force is false. Example: a Started state with a tournament still running and
     * force false gives null.
     */
    private suspend fun evaluateState(
        currentState: TournamentState,
        tournament: Tournament.Regular,
        actor: User? = currentState.actor,
        gp: GamePackage? = currentState.gamePackage,
        force: Boolean = false
    ): TournamentState? {
        if (actor == null) {
            return null
        } else if (gp == null) {
            return null
        } else {
            val now = EloClock.now()
            return if (tournament.isFinished(now)) {
                if (!force && currentState is TournamentState.Finished) {
                    null
                } else {
                    finished(actor, tournament, gp, currentState.hasUnreadMessages)
                }
            } else if (tournament.isScheduleStarted()) {
                if (!force && currentState is TournamentState.Started) {
                    null
                } else {
                    val actorRank = currentState.actorRank
                    // Only a Started state passes its batch on. When the phase moves from Active
                    // to Started, the state starts with no batch and empty participants until the
                    // batch poll fills them.
                    val tournamentBatch: TournamentBatch? =
                        if (currentState is TournamentState.Started) currentState.tournamentBatch else null

                    started(actor, tournament, gp, currentState.hasUnreadMessages, actorRank, tournamentBatch)
                }
            } else {
                if (!force && currentState is TournamentState.Active) {
                    null
                } else {
                    val actorRank = currentState.actorRank
                    active(actor, tournament, gp, currentState.hasUnreadMessages, actorRank)
                }
            }
        }
    }

    /**
     * Builds the pre-start state, loading the participant users of the whole tournament.
     */
    private suspend fun active(
        actor: User,
        tournament: Tournament.Regular,
        gp: GamePackage,
        hasUnreadMessages: Boolean,
        actorRank: TournamentLeaderboardEntry?
    ): TournamentState.Active {
        logger.debug(marker = marker) { "active: loading tournament participant users" }
        val participantUsers = loadTournamentParticipantUsers.load(actor.userId, tournament)

        return TournamentState.Active(
            actor,
            tournament,
            gp,
            tournamentParticipants = participantUsers,
            actorRank = actorRank,
            hasUnreadMessages = hasUnreadMessages
        )
    }

    /**
     * Builds the in-progress state. Participant users are loaded only for an existing batch, and
     * the progress is always fetched again from the repository for the tournament id in args.
     */
    private suspend fun started(
        actor: User,
        tournament: Tournament.Regular,
        gp: GamePackage,
        hasUnreadMessages: Boolean,
        actorRank: TournamentLeaderboardEntry?,
        currentTournamentBatch: TournamentBatch?
    ): TournamentState.Started {
        val currentTournamentParticipants: List<TournamentParticipantUser>

        logger.debug(marker = marker) { "started: loading tournament participant users" }
        val (participants1, duration) = measureTimedValue {
            if (currentTournamentBatch == null)
                emptyList()
            else
                loadTournamentParticipantUsers.loadBatchParticipants(
                    actor.userId,
                    tournament,
                    currentTournamentBatch
                )
        }
        currentTournamentParticipants = participants1
        logger.debug(marker = marker) { "started: loading users took $duration" }

        val tournamentProgress: TournamentProgress = tournamentRepository.getTournamentProgress(args.tournamentId)

        return TournamentState.Started(
            actor,
            tournament,
            gp,
            tournamentBatch = currentTournamentBatch,
            tournamentBatchParticipants = currentTournamentParticipants,
            tournamentProgress = tournamentProgress,
            actorRank = actorRank,
            hasUnreadMessages = hasUnreadMessages
        )
    }

    /**
     * Builds the final state from a freshly loaded leaderboard. The actor's rank is the entry with
     * the actor's userId, or null when the actor is not on the leaderboard.
     */
    private suspend fun finished(
        actor: User,
        tournament: Tournament.Regular,
        gp: GamePackage,
        hasUnreadMessages: Boolean,
    ): TournamentState.Finished {
        logger.debug(marker = marker) { "finished: loading tournament leaderboard" }
        val leaderboard = tournamentLeaderboard.invoke(actor, tournament)
        val actorRank = leaderboard.leaderboard
            .find { it.userId == actor.userId }
        return TournamentState.Finished(
            actor, tournament, gp,
            leaderboard = leaderboard,
            actorRank = actorRank,
            hasUnreadMessages = hasUnreadMessages,
        )
    }

    /**
     * Starts two independent pollers in the given scope. One polls batches, loads each batch's
     * participants and forwards them as TournamentBatchUpdated events. The other polls progress
     * and applies each value through progressState.
     */
    private fun pollTournamentBatchAndProgress(actorUser: User, tournamentRegular: Tournament.Regular, coroutineScope: CoroutineScope) {
        val actorUserId = actorUser.userId
        logger.debug(marker = marker) { "polling tournament batch and progress" }

        // Lives in the closure of the batch collector and compares each batch id with the previous
        // one. It is null before the first emission, so the first batch always counts as new.
        var previousTournamentBatchId: String? = null
        pollTournamentBatch.invoke(tournamentRegular).onEach { tournamentBatch ->
            val isNewBatch = tournamentBatch.batchId != previousTournamentBatchId
            onTournamentBatchUpdated(actorUserId, tournamentRegular, tournamentBatch, isNewBatch)
            previousTournamentBatchId = tournamentBatch.batchId
        }.launchIn(coroutineScope)

        PollTournamentProgressUseCase(tournamentRepository)(tournamentRegular.tournamentId).onEach {
            add(mapUpdateStateEvent { state -> state.progressState(it) } ?: throw IllegalArgumentException("no update state event defined"))
        }.launchIn(coroutineScope)
    }

    /**
     * Participants are loaded before the event is queued, so TournamentBatchUpdated always carries
     * a batch together with its participant list.
     */
    private suspend fun onTournamentBatchUpdated(
        actorUserId: String,
        tournamentRegular: Tournament.Regular,
        tournamentBatch: TournamentBatch,
        isNewBatch: Boolean
    ) {
        val tournamentBatchParticipants = loadTournamentParticipantUsers.loadBatchParticipants(
            actorUserId,
            tournamentRegular,
            tournamentBatch
        )

        add(
            TournamentEvent.TournamentBatchUpdated(
                tournamentBatch,
                tournamentBatchParticipants,
            )
        )
    }

    /**
     * Every rank entry from the observer is merged into the state through actorRankState.
     */
    private fun pollActorRank(actorUser: User, tournament: Tournament, coroutineScope: CoroutineScope) {
        logger.debug(marker = marker) { "polling actor rank" }
        observeActorRanking.invoke(actorUser, tournament)
            .onEach { tournamentLeaderboardEntry ->
                updateState { state ->
                    state.actorRankState(tournamentLeaderboardEntry)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Always consumes the back press. Whether the screen actually closes is decided later by the
     * HandleBack event.
     */
    override fun handleBack(): Boolean {
        add(TournamentEvent.HandleBack)
        return true
    }

    /**
     * Joining is the only action. While any action is set on the state, JoinTournament and
     * JoinTournamentBatch events are ignored.
     */
    sealed class Action {
        object Joining : Action()
    }
}
