/*
 * Adds a temporary bookmark for a game when the acting user has room for one. invoke loads the
 * user and the game package and returns early on any disqualifying condition. Otherwise it appends
 * the bookmark after the existing ones.
 */
package com.obledex.app.core.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.utils.EloClock
import java.util.Date

class AutoSetGameBookmarkUseCase(
    private val gamePackageRepository: GamePackageRepository,
    private val actorManager: ActorManager,
) {

    suspend operator fun invoke(gameId: String) {
        val user = actorManager.actorUser()
        // An unknown game id ends the call without adding a bookmark.
        val gp = gamePackageRepository.gamePackage(gameId) ?: return
        val now = EloClock.currentTimeMillis()
        // Skips the game when every slot is taken, when it is tagged room-only, or when at the
        // current clock time it is not playable or is still in preview.
        if (user.allBookmarksOccupied || isRoomOnly(gp) || !gp.isPlayable(now) || gp.isPreview(now)) {
            return
        }
        // A game that is already bookmarked is not added again, and a null bookmark list counts as
        // empty.
        if (user.gameBookmarks?.any { it.packageId == gameId } == true) {
            return
        }
        useBookmark(user, gameId)
    }

    private fun isRoomOnly(gamePackage: GamePackage): Boolean {
        return gamePackage.tags.any { it == GameCategory.RoomOnly }
    }

    private suspend fun useBookmark(user: User, packageId: String) {
        // Any exception from the update is caught and dropped, so invoke does not fail because of
        // it.
        runCatching {
            // The new bookmark goes after the existing ones. With two bookmarks it gets index 2,
            // and with a null list it gets index 0.
            val index = user.gameBookmarks?.size ?: 0
            actorManager.updateGameBookmark(
                index = index,
                gameBookmark = GameBookmark(
                    packageId = packageId,
                    creationDate = Date(),
                    type = GameBookmarkType.Temporary,
                )
            )
        }
    }
}
