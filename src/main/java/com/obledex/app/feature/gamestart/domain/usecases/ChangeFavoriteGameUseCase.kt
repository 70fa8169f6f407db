/*
 * Builds a game bookmark stamped with the current time and passes it, with the given index, to the
 * actor manager to update.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType

import java.util.Date

class ChangeFavoriteGameUseCase(private val actorManager: ActorManager) {
    suspend operator fun invoke(index: Int, gameId: String, type: GameBookmarkType) {
        actorManager.updateGameBookmark(
            index,
            GameBookmark(gameId, Date(), type)
        )
    }
}
