/*
 * Mirrors the match behind the card stack's top card into activeMatch. On construction it launches
 * one collector that follows each new top card. Only when the stack is expanded and the card is a
 * GameCardModel does it follow that card's match context and then its match; in every other case
 * it publishes null. Each non-null match is wrapped with its backend-move flag and the card's
 * focus mode.
 */
package com.obledex.app.game.domain

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.game.domain.models.GameCardModel
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class DefaultTopCardMatchManager(
    private val cardStack: CardStack
) : TopCardMatchManager {

    private val logger: Logger = EloLogger()
    private val coroutineScope =
        DisposableCoroutineScope(SupervisorJob() + CoroutineName("top_card_match_manager"))
    /**
     * Starts as null and stays null until the collector sees a top card whose match flow emits a
     * match.
     */
    override val activeMatch = MutableStateFlow<TopCardMatch?>(null)

    init {
        coroutineScope.launch {
            cardStack.topCard
                .flatMapLatest {
                    combine(
                        (it.cardModel.takeIf { _ -> it.cardStackExpanded } as? GameCardModel)
                            ?.gameContext
                            ?.matchContext
                            ?: flowOf(null),
                        flowOf(it)
                    ) { matchContext, card -> matchContext to card }
                }
                .flatMapLatest { (matchContext, card) ->
                    (matchContext?.match ?: flowOf(null))
                        .combine(flowOf(card)) { match, topCard -> match to topCard }
                }
                .collect { (match, card) ->
                    if (match == null) {
                        logger.debug { "onTopCardMatch: null" }
                        activeMatch.value = null
                    } else {
                        // Only Match instances carry the backend-move flag; any other match type
                        // is treated as not waiting.
                        val waitingForBEMove = (match as? Match)?.waitingForBackendMove ?: false
                        logger.debug { "onTopCardMatch: $match, waitingForBEMove=$waitingForBEMove" }
                        activeMatch.value = TopCardMatch(match, waitingForBEMove, card.focusMode)
                    }
                }
        }
    }
}
