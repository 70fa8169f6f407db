/*
 * Runs a screen where the actor user votes for a game of the week and congratulates last week's
 * ranked players. The init block calls start, and onStart loads the actor user, the current voting
 * and last week's rankings, then moves the state from Loading to Loaded. Each event maps to a
 * flow. Navigation events emit nothing, while voting and congratulating read the current Loaded
 * state, emit an updated copy and call the challenge manager. A vote is shown at once and sent in
 * the application's coroutine scope, and the earlier voting is put back if those calls fail.
 */
package com.obledex.app.screens.gameoftheweek.bloc

import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.directChatId
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekRankings
import com.obledex.app.screens.gameoftheweek.model.gameOfTheWeekRankings
import com.obledex.app.screens.gameoftheweek.model.gameOfTheWeekVoting
import com.obledex.app.screens.gameoftheweek.model.vote
import com.obledex.app.ui.foundation.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class GameOfTheWeekBloc(
    private val application: EloApplication,
    private val sendMessage: SendMessageUseCase,
    private val context: Context,
) :
    AnyBloc<GameOfTheWeekState>(GameOfTheWeekState.Loading) {

    init {
        start()
    }

    override fun onError(error: Throwable) {
        // Cancellation is ignored so that a coroutine being stopped shows no error dialog; every
        // other error goes to the dialog manager.
        if (error is CancellationException) {
            return
        }
        application.dialogManager.showError(error)
    }

    override fun onStart() {
        // The three loads run one after another; if any of them throws, updateState is not reached
        // and the state stays Loading.
        coroutineScope.launch {
            val actorUser = application.actorManager.actorUser()
            val voting = application.gameOfTheWeekVoting()
            val lastWeekRankings = application.gameOfTheWeekRankings(actorUser)
            updateState {
                GameOfTheWeekState.Loaded(
                    actorUser = actorUser,
                    voting = voting,
                    lastWeekRankings = lastWeekRankings,
                )
            }
        }
    }

    override fun mapEventToState(event: Any): Flow<GameOfTheWeekState> {
        return when (event) {
            is GameOfTheWeekEvent.ShowGameProfile -> flow {
                // Navigation happens when the flow is collected, and the flow emits no state.
                application.navigator.navigate(application.navigator.gameProfile(event.gamePackage))
            }

            is GameOfTheWeekEvent.VoteForGame -> flow {
                // Before loading finishes, or when there is no voting, the flow completes without
                // emitting anything.
                val currentState = currentState as? GameOfTheWeekState.Loaded ?: return@flow
                val voting = currentState.voting ?: return@flow
                // This check reads only local state, so the vote emitted below also blocks a
                // second tap while the server calls are still running.
                if (voting.actorVote != null) {
                    return@flow
                }

                emit(currentState.copy(voting = voting.vote(gameId = event.gameId)))

                // The server work is launched in the application's scope rather than inside this
                // flow, so the flow completes right after the emit while the vote keeps being
                // sent.
                application.coroutineScope.launch {
                    voteForGame(currentState, event.gameId)
                }
            }

            is GameOfTheWeekEvent.ShowRankings -> flow {
                application.navigator.navigate(
                    ScreenName.Rankings, RankingsArgs(
                        gamePackage = event.gamePackage,
                        challengeId = event.challengeId,
                    )
                )
            }

            is GameOfTheWeekEvent.Congratulate -> flow {
                val currentState = currentState as? GameOfTheWeekState.Loaded ?: return@flow
                val lastWeekRankings = currentState.lastWeekRankings ?: return@flow
                // The final emit copies from this captured lastWeekRankings, not from the busy
                // copy, so isBusy goes back to its value before the tap.
                if (lastWeekRankings.actorCongratulated) {
                    return@flow
                }

                // Show progress while congratulating
                emit(
                    currentState.copy(
                        lastWeekRankings = lastWeekRankings.copy(
                            isBusy = true,
                        )
                    )
                )

                // Update server
                congratulate(currentState.actorUser, lastWeekRankings)

                // Final update
                emit(
                    currentState.copy(
                        lastWeekRankings = lastWeekRankings.copy(
                            congratulations = lastWeekRankings.congratulations + 1,
                            actorCongratulated = true,
                        )
                    )
                )
            }

            is GameOfTheWeekEvent.ShowUserProfile -> flow {
                application.navigator.navigate(
                    application.navigator.userProfile(event.userId)
                )
            }

            else -> emptyFlow()
        }
    }

    /**
     * Joins the challenge if needed, records a congratulate action on it, then sends one direct
     * chat message to each ranked player who is a friend of the actor.
     */
    private suspend fun congratulate(actorUser: User, rankings: GameOfTheWeekRankings) {
        joinChallengeIfNeeded(actorUser.userId, rankings.challengeId)

        application.challengeManager.updateChallengeProgress(
            challengeId = rankings.challengeId,
            action = ChallengeProgressUpdateAction.VotableMatchCongratulate(),
        )

        // Only rankings whose user id is in this friend list get a message; the actor's own entry
        // is skipped unless it appears there.
        val friendUserIds = application.groupManager.friendUserIds(actorUser.userId)
        val placings = context.resources.getStringArray(R.array.game_of_the_week_placing)
        val friendRankings = rankings.rankings.filter { ranking ->
            friendUserIds.contains(ranking.user.userId)
        }
        for (ranking in friendRankings) {
            // The rank is used directly as an index. With three placing strings, rank 1 takes the
            // entry at index 1, and rank 5 falls back to the text "5".
            val placing = placings.getOrNull(ranking.rank) ?: ranking.rank.toString()
            // Messages are sent one at a time, so a failure on one stops the rest and the error
            // leaves congratulate.
            sendMessage(
                chatId = directChatId(actorUser.userId, ranking.user.userId),
                text = context.getString(
                    com.obledex.app.feature.legacy.R.string.game_of_the_week_congratulate_friend,
                    placing,
                    rankings.gamePackage.name,
                ),
                type = MessageType.Congratulation,
                payload = ChatMessagePayload.Congratulation(
                    challengeId = rankings.challengeId,
                    packageId = rankings.gamePackage.id,
                    rank = ranking.rank,
                    points = ranking.points,
                ),
            )
        }
    }

    /**
     * Returns a Result that the caller does not read; failures are handled in onFailure below.
     */
    private suspend fun voteForGame(
        currentState: GameOfTheWeekState.Loaded,
        gameId: String,
    ) = runCatching {
        // Voting was checked as non-null before this was launched. A failure here or in the calls
        // below is caught by runCatching, passed on to onError, and the local vote is taken back.
        val voting = requireNotNull(currentState.voting)
        val actorUserId = currentState.actorUser.userId
        joinChallengeIfNeeded(actorUserId, voting.challengeId)

        application.challengeManager.updateChallengeProgress(
            challengeId = voting.challengeId,
            action = ChallengeProgressUpdateAction.VotableMatchVote(
                gameId = gameId,
            ),
        )
    }.onFailure {
        onError(it)
        // Works on whatever Loaded state is current when the failure happens, keeping its other
        // fields. Only voting is reset, to the value captured before the local vote, whose
        // actorVote was null, so the user can vote again.
        updateStateOf<GameOfTheWeekState.Loaded> { state -> state.copy(voting = currentState.voting) }
    }

    /**
     * Looks up the user's progress for this one challenge. Any entry means the user has already
     * joined, so joinChallenge runs only when the list is empty. Both voting and congratulating
     * call this before they record progress.
     */
    private suspend fun joinChallengeIfNeeded(userId: String, challengeId: String) {
        val progresses = application.challengeManager.listProgresses(
            userIds = listOf(userId), challengeIds = listOf(challengeId)
        )
        if (progresses.isNotEmpty()) {
            return
        }

        application.challengeManager.joinChallenge(challengeId = challengeId)
    }
}
