/*
 * Starts a follow-up match for the players in a selection result, reusing the current match's
 * group key, and hands the new context to the shared game context. Subclasses call playRevenge
 * once they have a selection, and the outcome is reported only through onFinished.
 */
package com.obledex.app.game.usecase

import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.matchSettings
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.utils.IdUtils

/**
 * Общая мини-цепочка "сыграть ещё": новый матч в группе текущего,
 * переданный в общий game-контекст.
 */
abstract class AbstractRevengeUseCase(
    val gameContext: GameContext,
) {
    /**
     * Reports false and emits nothing when createMatchContext yields null; otherwise it emits the
     * new context and then reports true.
     */
    suspend fun playRevenge(
        matchContext: MatchContext,
        selected: GameStartResult.Selected,
        quitReason: RemoteMatchApi.QuitReason,
        referenceMatchId: String? = null,
        onFinished: (Boolean) -> Unit,
    ) {
        val matchId = IdUtils.createMatchId()
        val groupKey = matchContext.currentMatch.groupKey
        val options = matchSettings(selected.contentLanguage)
        val context = gameContext.createMatchContext(
            selected.gameId,
            matchId,
            1,
            groupKey,
            selected.challengeId,
            selected.players,
            options,
            referenceMatchId,
        ) { _, key ->
            kotlin.runCatching {
                // runCatching captures any exception from this cleanup instead of letting it leave
                // the callback. A match that is still unfinished is quit with the caller's reason
                // before its result is acknowledged.
                if (!matchContext.currentMatch.finished) {
                    matchContext.quitMatch(quitReason)
                }
                matchContext.acknowledgeResult(true)
                // закрываем висящий следующий матч, если это не key
                val nextMatch = matchContext.nextMatch.value
                if (nextMatch != null && nextMatch.matchKey != key) gameContext.quitAndAcknowledgeMatch(nextMatch)
            }
        } ?: run {
            onFinished(false)
            return
        }
        gameContext.emitNextMatchContext(context)
        onFinished(true)
    }
}
