/*
 * Drives the game-of-the-week screen. On start it loads the actor user, the current voting and
 * last week's rankings into a Loaded state, then turns UI events into navigation or state changes.
 * Voting and congratulating show their result at once, before the server calls finish. A failed
 * vote puts the earlier voting back, while congratulating emits a second state with the raised
 * count once its calls return. Both actions join the challenge first when the user has no progress
 * in it, and congratulating also sends a chat message to each ranked friend.
 */
package com.obledex.app.ui.gameoftheweek.bloc

import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.challenge.ChallengeProgress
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
import com.obledex.app.feature.legacy.R
import com.obledex.app.ui.gameoftheweek.model.GameOfTheWeekRankings
import com.obledex.app.ui.gameoftheweek.model.gameOfTheWeekRankings
import com.obledex.app.ui.gameoftheweek.model.gameOfTheWeekVoting
import com.obledex.app.ui.gameoftheweek.model.vote
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * State starts as Loading, and the vote and congratulate handlers ignore their events until
 * onStart has set Loaded.
 */
class GameOfTheWeekBloc(
    private val application: EloApplication,
    private val sendMessage: SendMessageUseCase,
    private val context: Context
) : AnyBloc<GameOfTheWeekState>(GameOfTheWeekState.Loading) {

    init {
        start()
    }

    override fun onError(error: Throwable) {
        // Cancelled coroutines raise CancellationException; returning here keeps them from opening
        // an error dialog.
        if (error is CancellationException) {
            return
        }
        application.dialogManager.showError(error)
    }

    override fun onStart() {
        // The loads run in order, since rankings need the actor user from the first one. If any of
        // them throws, updateState is never reached and the state stays Loading.
        coroutineScope.launch {
            val actorUser = application.actorManager.actorUser()
            val voting = application.gameOfTheWeekVoting()
            val rankings = application.gameOfTheWeekRankings(actorUser)
            val state = GameOfTheWeekState.Loaded(actorUser, voting, rankings)
            updateState { state }
        }
    }

    /**
     * Unknown events map to an empty flow, so they emit nothing and change no state.
     */
    override fun mapEventToState(event: Any): Flow<GameOfTheWeekState> = when (event) {
        is GameOfTheWeekEvent.ShowUserProfile -> mapToShowUserProfileState(event)
        is GameOfTheWeekEvent.VoteForGame -> mapToVoteForGameState(event)
        is GameOfTheWeekEvent.ShowGameProfile -> mapToShowGameProfileState(event)
        is GameOfTheWeekEvent.Congratulate -> mapToCongratulateState(event)
        is GameOfTheWeekEvent.ShowRankings -> mapToShowRankingsState(event)
        else -> emptyFlow()
    }

    private fun mapToShowUserProfileState(event: GameOfTheWeekEvent.ShowUserProfile): Flow<GameOfTheWeekState> = flow {
        application.navigator.navigate(application.navigator.userProfile(userId = event.userId))
    }

    private fun mapToVoteForGameState(event: GameOfTheWeekEvent.VoteForGame): Flow<GameOfTheWeekState> = flow {
        // A vote is dropped when the screen is not loaded, when there is no voting, or when the
        // actor has already voted, so repeating the event sends no second request.
        val currentState = currentState as? GameOfTheWeekState.Loaded ?: return@flow
        val voting = currentState.voting ?: return@flow
        if (voting.actorVote != null) {
            return@flow
        }
        val gameId = event.gameId
        val votingWithPendingVote = voting.vote(gameId)
        emit(currentState.copy(voting = votingWithPendingVote))
        // The vote is shown at once; the request runs in the application scope.
        application.coroutineScope.launch {
            // The launch outlives this flow. On failure, the error goes to onError, and the voting
            // captured before the pending vote is copied back into the Loaded state. runCatching
            // also turns a cancellation into a failure, so the vote is still rolled back even
            // though no dialog shows.
            voteForGame(currentState, gameId = gameId).onFailure { error ->
                onError(error)
                updateStateOf<GameOfTheWeekState.Loaded> { it.copy(voting = voting) }
            }
        }
    }

    private fun mapToShowGameProfileState(event: GameOfTheWeekEvent.ShowGameProfile): Flow<GameOfTheWeekState> = flow {
        val route = application.navigator.gameProfile(gamePackage = event.gamePackage)
        application.navigator.navigate(route)
    }

    private fun mapToCongratulateState(event: GameOfTheWeekEvent.Congratulate): Flow<GameOfTheWeekState> = flow {
        val currentState = currentState as? GameOfTheWeekState.Loaded ?: return@flow
        // A Loaded state with no last-week rankings has nothing to congratulate, so the event is
        // ignored.
        val rankings = currentState.lastWeekRankings ?: return@flow
        if (rankings.actorCongratulated) {
            return@flow
        }
        val rankingsWithPendingCongratulation = rankings.copy(actorCongratulated = true)
        // The first emit only sets the flag. The second, after congratulate returns, also adds one
        // to the count, so 4 congratulations become 5. Both are copied from the rankings read at
        // the start of this flow.
        emit(currentState.copy(lastWeekRankings = rankingsWithPendingCongratulation))
        congratulate(actorUser = currentState.actorUser, rankings = rankings)
        val rankingsWithCongratulations = rankings.copy(
            congratulations = rankings.congratulations + 1,
            actorCongratulated = true
        )
        emit(currentState.copy(lastWeekRankings = rankingsWithCongratulations))
    }

    private fun mapToShowRankingsState(event: GameOfTheWeekEvent.ShowRankings): Flow<GameOfTheWeekState> = flow {
        application.navigator.navigate(
            ScreenName.Rankings,
            args = RankingsArgs(
                challengeId = event.challengeId,
                gamePackage = event.gamePackage
            )
        )
    }

    private suspend fun congratulate(actorUser: User, rankings: GameOfTheWeekRankings) {
        // The challenge is joined before its progress is updated, matching the order used for
        // votes.
        joinChallengeIfNeeded(userId = actorUser.userId, challengeId = rankings.challengeId)
        val updateAction = ChallengeProgressUpdateAction.VotableMatchCongratulate()
        application.challengeManager.updateChallengeProgress(
            challengeId = rankings.challengeId,
            action = updateAction
        )
        val friendIds = application.groupManager.friendUserIds(actorUser.userId)
        val gameOfTheWeekPlaces = context.resources.getStringArray(com.obledex.app.ui.foundation.R.array.game_of_the_week_placing)
        // Only ranked users who are also the actor's friends get a message.
        rankings.rankings.filter { ranking ->
            friendIds.contains(ranking.user.userId)
        }.forEach { ranking ->
            val gameOfTheWeekPlace = gameOfTheWeekPlaces.getOrNull(ranking.rank) ?: ranking.rank.toString()
            val message = context.getString(R.string.game_of_the_week_congratulate_friend, gameOfTheWeekPlace, rankings.gamePackage.name)
            val payload = ChatMessagePayload.Congratulation(
                challengeId = rankings.challengeId,
                gamePackageId = rankings.gamePackage.id,
                rank = ranking.rank,
                points = ranking.points
            )
            // Each friend gets the message in the direct chat built from the actor's and the
            // friend's user ids.
            val chatId = directChatId(actorUser.userId, ranking.user.userId)
            sendMessage(
                chatId = chatId,
                message = message,
                type = MessageType.Congratulation,
                payload = payload
            )
        }
    }

    /**
     * Any exception becomes a failed Result, which the vote handler uses to restore the earlier
     * voting.
     */
    private suspend fun voteForGame(currentState: GameOfTheWeekState.Loaded, gameId: String): Result<ChallengeProgress?> = runCatching {
        // The caller has already checked that voting is non-null on this same state object.
        val voting = requireNotNull(currentState.voting)
        joinChallengeIfNeeded(userId = currentState.actorUser.userId, challengeId = voting.challengeId)
        val updateAction = ChallengeProgressUpdateAction.VotableMatchVote(packageId = gameId)
        application.challengeManager.updateChallengeProgress(
            challengeId = voting.challengeId,
            action = updateAction
        )
    }

    private suspend fun joinChallengeIfNeeded(userId: String, challengeId: String) {
        // Any progress for this user and challenge counts as joined; only an empty list leads to
        // joinChallenge.
        val progresses = application.challengeManager.listProgresses(userIds = listOf(userId), challengeIds = listOf(challengeId))
        if (progresses.isNotEmpty()) {
            return
        }
        application.challengeManager.joinChallenge(challengeId)
    }

}
