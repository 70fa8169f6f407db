/*
 * Decides whether a player gets an existing match, is stopped for lack of funds, or joins a
 * tournament batch, and returns the outcome with the tournament progress. The flow runs in this
 * order: an active-match lookup, an optional buy-in charge after a holdings check, a fresh
 * progress read, an optional buy-on-fire dialog that the code waits on, and finally the repository
 * join. Progress is read from the repository up to three times, so each step sees the state left
 * by the step before it.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.UnlockJewelsUseCase
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.TournamentBuyOnFireArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.buyIn
import com.obledex.app.feature.tournament.domain.models.buyOnFire
import com.obledex.app.feature.tournament.domain.repository.JoinTournamentBatchResult
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Joins a batch of a tournament for a player.
 *
 * Returns an already active match of the tournament if there is one; otherwise takes the buy-in
 * when one applies, offers buy-on-fire and joins the batch, returning the created match or the
 * updated batch together with the latest progress.
 */
class JoinTournamentBatchUseCase(
    private val tournamentRepository: TournamentRepository,
    private val navigator: EloNavigation,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val tournamentPreferences: TournamentPreferences,
    private val matchManager: MatchManager,
    private val unlockJewels: UnlockJewelsUseCase,
    ) {

    /**
     * MatchCreated covers both a match that was already active and one that the join creates, so
     * callers cannot tell them apart from the type alone.
     */
    sealed class Result {
        abstract val progress: TournamentProgress?
        object Nothing : Result() { override val progress: TournamentProgress? = null }
        data class MatchCreated(val match: Match, override val progress: TournamentProgress?) : Result()
        data class Joined(val batch: TournamentBatch, override val progress: TournamentProgress?) : Result()
    }

    suspend operator fun invoke(
        actorUserId: String,
        tournament: Tournament,
        runIndex: Int? = null,
        timezoneOffset: Int? = null,
    ): Result {
        // This runs before every check, so it also happens when the early return or the
        // insufficient-funds return is taken.
        tournamentPreferences.show(tournament.tournamentId)
        val tournamentId = tournament.tournamentId
        val progress = tournamentRepository.getTournamentProgress(tournamentId)
        // Only the first active match whose tournamentId matches is used, taken from the current
        // value of activeMatches.
        val preMatches = matchManager.activeMatches.value.firstOrNull { it.tournamentId == tournament.tournamentId }

        // A match of this tournament is already active → return it.
        if (preMatches != null) {
            return Result.MatchCreated(
                preMatches,
                progress
            )
        }

        // A price can exist only for a Regular tournament with known progress; when buyIn returns
        // null, no charge is made and the flow goes straight to joining.
        val price: AssetPrice? = if (tournament is Tournament.Regular && progress != null) progress.buyIn(tournament) else null

        if (price != null) {
            unlockJewels()
            // When holdings are short, the method returns before buyIn, so nothing is charged and
            // no batch is joined.
            if (!checkSufficientHoldingAmount(price, CheckSufficientHoldingAmountUseCase.Reason.TournamentBuyIn)) return Result.Nothing
            if (tournament is Tournament.Regular) {
                tournamentRepository.buyIn(tournamentId)
            }
        }

        // Progress is read again after a possible buy-in so that the buy-on-fire check works on
        // the updated state. If this read is null, the dialog is skipped and the join still
        // proceeds with null progress.
        val freshProgress = tournamentRepository.getTournamentProgress(tournamentId)
        val actualProgress = freshProgress?.let { checkBuyOnFire(it, tournament) }

        // The progress attached to the result is the one from after the dialog, not the first
        // read.
        return when (val result = tournamentRepository.joinTournamentBatch(tournamentId, actorUserId, runIndex, timezoneOffset)) {
            is JoinTournamentBatchResult.MatchCreated -> Result.MatchCreated(result.match, actualProgress)
            is JoinTournamentBatchResult.BatchUpdated -> Result.Joined(result.batch, actualProgress)
        }
    }

    /** Shows the buy-on-fire dialog when buy-on-fire applies and waits until it returns a result. */
    private suspend fun checkBuyOnFire(progress: TournamentProgress, tournament: Tournament): TournamentProgress {
        // When buy-on-fire does not apply, the fresh progress is returned as it is, with no
        // navigation.
        if (progress.buyOnFire(tournament) == null) return progress
        // The flow starts at Initial, which the wait below skips, so only a value the dialog emits
        // ends the suspension.
        val flow = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
        navigator.navigate(
            screenName = ScreenName.TournamentBuyOnFire,
            args = TournamentBuyOnFireArgs(tournament.tournamentId),
            result = flow,
            options = NavigationOptions.Dialog(false),
        )
        // This suspends until the first non-Initial result; the result's value is discarded, and
        // the progress is re-read whatever the dialog returned.
        flow.firstOrNull { it !is NavigationResult.Initial }
        // Re-read the progress after the dialog has closed.
        return tournamentRepository.getTournamentProgress(tournament.tournamentId) ?: progress
    }
}
