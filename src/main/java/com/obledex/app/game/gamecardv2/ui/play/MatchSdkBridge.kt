package com.obledex.app.game.gamecardv2.ui.play

import android.content.Context
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.game.dictionary.DictionaryRequestProcessor
import com.obledex.app.game.domain.models.getGameCard
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class MatchSdkBridge(
    matchContext: AbstractMatchContext,
    actorUserId: String,
    files: GamePackageFiles,
    jsonUtils: JsonUtils,
    dictionaryRequestProcessor: DictionaryRequestProcessor,
    soundEngine: SoundEngine? = null,
    context: Context,
    lifecycle: EloLifecycle,
    private val cardStack: CardStack,
    private val cardIndex: Flow<Int>,
) : AbstractSdkBridge(
    matchContext,
    actorUserId,
    files,
    jsonUtils,
    dictionaryRequestProcessor,
    soundEngine,
    context,
    lifecycle,
) {

    /**
     * When delaying, the NPC move waits until the user leaves this card and returns to index 0. It
     * then runs immediately (zero duration) instead of after the requested duration.
     */
    override suspend fun onDelayNpcMove(duration: Duration): Duration {
        if (!delayNpcMove()) return duration
        // Wait until the card index moves away from 0 and then back to 0
        cardIndex.first { it != 0 }
        cardIndex.first { it == 0 }
        return 0.seconds
    }

    private fun delayNpcMove(): Boolean {
        // Do not delay NPC move when there are no other matches in the stack
        val items = cardStack.currentState.items
        if (items.size == 1) return false

        // Get the game cards of all the cards in the stack
        val otherMatches = items
            .mapNotNull {
                // Items whose card model yields no game card are dropped.
                getGameCard(it.cardModel)
            }

        if (otherMatches.isEmpty()) return false

        // Delay if any of the other matches have unseen moves
        for (model in otherMatches) {
            val context = model.gameContext.currentMatchContext
            // Skips this bridge's own match, compared by context key.
            if (context.key != matchContext.key) {
                // A current match that is not a Match is ignored rather than failing the cast.
                val match = context.currentMatch as? Match
                if (match != null && match.hasUnseenMoves) return true
            }
        }
        return false
    }
}
