/*
 * Starts matches for up to ten randomly chosen games from the default-locale catalogue, then
 * returns to the root screen. Each match pits the acting user against a random opponent.
 */
package com.obledex.app.application

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.game.model.PlayerInput
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import org.koin.core.component.get

internal suspend fun EloDeveloperSettings.startRandomMatches() {
    val smuc: StartMatchUseCase = get()
    val actor = actorManager.actorUser()
    val players: List<PlayerInput> = listOf(
        PlayerInput.user(actor.userId),
        PlayerInput.randomOpponent
    )
    val manager = application.gamePackageManager
    // A catalogue with fewer than ten entries starts that many matches, and an empty catalogue
    // starts none.
    val ids = manager.catalogue(Locale.getDefault())
        .map { it.id }
        .shuffled()
        .take(10)

    for (id in ids) {
        // A failed match start does not stop the remaining ones
        try { smuc.invoke(actor, players, id) } catch (e: CancellationException) { throw e } catch (e: Throwable) { }
    }

    navigator.goBackToRoot()
}
