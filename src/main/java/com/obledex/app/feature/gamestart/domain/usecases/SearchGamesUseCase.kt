/*
 * Filters and ranks games by a search term inside a coroutine launched in the given scope,
 * reporting through a callback instead of a return value. Each call stores its job through
 * AutoCancelJobDelegate. An empty term reports null, while a term with no matches reports an empty
 * list.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.levenshtein
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

class SearchGamesUseCase(
    private val coroutineScope: CoroutineScope,
) {
    private var job by AutoCancelJobDelegate()

    operator fun invoke(searchTerm: String, games: Collection<GameStartGame>, onFinished: (List<GameStartGame>?) -> Unit) {
        job = coroutineScope.launch {
            if (searchTerm.isEmpty()) {
                onFinished(null)
                return@launch
            }

            // Waits briefly before filtering, so if this job is cancelled during the wait, neither
            // filtering nor the callback runs.
            delay(50.milliseconds)

            // When several games share a package id, only the first one is kept.
            val filteredGames = filterGames(games, searchTerm).distinctBy { it.gamePackage.id }

            // Lower Levenshtein distance ranks first, and ties fall back to case-insensitive name
            // order. For example, if case is ignored, "che" scores 2 against "Chess" and 5 against
            // "Checkers".
            val result = filteredGames.sortedWith(
                compareBy<GameStartGame> { it.gamePackage.name.levenshtein(searchTerm, true) }
                    .thenBy(String.CASE_INSENSITIVE_ORDER) { it.gamePackage.name }
            )

            onFinished(result)
        }
    }

    /**
     * A game matches when its name, any tag or any keyword contains the term, ignoring case. A
     * null keyword list never matches.
     */
    internal fun filterGames(games: Collection<GameStartGame>, searchTerm: String): Collection<GameStartGame> =
        games.filter { it.gamePackage.name.contains(searchTerm, true) ||
                       it.tags.any { tag -> tag.contains(searchTerm, true) } ||
                       it.gamePackage.keywords?.any { keyword -> keyword.contains(searchTerm, true) } == true
        }
}
