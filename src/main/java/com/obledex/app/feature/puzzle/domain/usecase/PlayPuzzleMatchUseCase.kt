/*
 * Starts a server-side puzzle match for one run, charging jewels first when that run has a price.
 * invoke marks the puzzle in tournament preferences and loads the stored progress to price the
 * run. It stops with Result.Nothing if the holding check fails. Otherwise it picks a localization
 * and asks the remote data source to start the match. Failures other than cancellation are logged,
 * shown as an error dialog and also end in Result.Nothing.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.UnlockJewelsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleDataSource
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.price
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.repository.getPuzzleProgressByPuzzleId
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import kotlin.coroutines.cancellation.CancellationException

class PlayPuzzleMatchUseCase(
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val puzzleRepository: PuzzleRepository,
    private val remotePuzzleDataSource: RemotePuzzleDataSource,
    private val actorManager: ActorManager,
    private val unlockJewels: UnlockJewelsUseCase,
    private val dialogManager: DialogManager,
    private val tournamentPreferences: TournamentPreferences,
) {
    /**
     * Callers cannot tell a declined payment from a failed server call, since both return Nothing.
     */
    sealed class Result {
        data class MatchCreated(val match: Match) : Result()
        object Nothing : Result()
    }

    private val logger: Logger = EloLogger()

    suspend operator fun invoke(
        puzzle: Puzzle,
        runIndex: Int,
        language: String? = null,
    ): Result {
        tournamentPreferences.show(puzzle.puzzleId)

        val progress = puzzleRepository.getPuzzleProgressByPuzzleId(puzzle.puzzleId)

        // A null price means the run is free, so unlocking and the balance check are skipped.
        val jewelsRequired = puzzle.price(progress, runIndex)
        if (jewelsRequired != null) {
            unlockJewels.invoke()
            if (!checkSufficientHoldingAmount.invoke(
                    jewelsRequired,
                    CheckSufficientHoldingAmountUseCase.Reason.PuzzleRetry
                )
            )
                return Result.Nothing
        }

        val user = actorManager.actorUser()
        // UTC offset of the device clock, in minutes
        val clientTime = EloClock.now().offset.totalSeconds.div(60)
        // Precedence is the explicit argument, then the user's default language, then the first
        // puzzle key found among the user's languages, then any key. For example, keys {en, de}
        // with default fr and languages [de] give de. With no localizations the value is null.
        val finalLanguage = language
            ?: puzzle.localizations.keys.firstOrNull { it == user.defaultLanguage }
            ?: puzzle.localizations.keys.firstOrNull { user.languages.contains(it) }
            ?: puzzle.localizations.keys.firstOrNull()

        return runCatching {
            remotePuzzleDataSource.startPuzzleMatch(
                puzzleId = puzzle.puzzleId,
                runIndex = runIndex,
                timezoneOffset = clientTime,
                language = finalLanguage
            )
        }.onFailure {
            // Rethrowing keeps coroutine cancellation from being swallowed by runCatching and
            // reported as an error.
            if (it is CancellationException) throw it
            logger.error(it) { "unable to play puzzle match with run index #$runIndex" }
            dialogManager.showError(it)
        }.getOrNull()?.let { Result.MatchCreated(it) }
            ?: Result.Nothing
    }
}
