/*
 * Builds the onboarding game suggestions and then leaves this screen for game start. On start, a
 * coroutine collects candidate game ids, filters and ranks them, and stores up to seven on the
 * onboarding manager. It then posts SuggestionsCreated. SuggestionsCreated and Finished each set
 * one flag in the state. Whichever event arrives second triggers the navigation, so the two may
 * come in either order. Errors other than cancellation show a dialog and go back.
 */
package com.obledex.app.screens.onboarding.category.bloc

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.activeMatchCount
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.screens.onboarding.OnboardingManager
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Tic-tac-toe is put first when it is not already suggested and a score record exists with zero
 * matches, or when onboardingStartMatchCount is above zero.
 */
private const val tictactoeId = "tictactoe"

class SelectCategoryBloc(
    val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val navigation: EloNavigation,
    private val applicationScope: ApplicationScope,
    private val onboardingManager: OnboardingManager,
    private val configManager: ConfigManager,
    private val dialogManager: DialogManager,
    private val onlineStatusManager: OnlineStatusManager,
    private val gamePackageManager: GamePackageManager,
    private val scoringManager: ScoringManager,
) : AnyBloc<SelectCategoryState>(SelectCategoryState()),
    ScreenViewModel {

    private val logger: Logger = EloLogger()

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch { createSuggestions() }
    }

    override fun onError(error: Throwable) {
        // Coroutine cancellation is the normal way work stops, so it is not shown as an error.
        if (error is CancellationException) return
        dialogManager.showError(error)
        navigation.goBack()
    }

    override fun CoroutineScope.mapEventToState(
        event: Any,
    ): Flow<SelectCategoryState> {
        return when (event) {
            is SelectCategoryEvent.SuggestionsCreated ->
                flow {
                    (currentState.copy(suggestionsCreated = true)).also {
                        emit(it)
                        finish(it)
                    }
                }

            is SelectCategoryEvent.Finished ->
                flow {
                    // After the first Finished event, later ones do nothing, so navigation cannot
                    // start twice from this event.
                    if (currentState.isBusy) return@flow
                    (currentState.copy(isBusy = true, finished = true)).also {
                        emit(it)
                        finish(it)
                    }
                }

            else -> emptyFlow()
        }
    }

    private fun finish(state: SelectCategoryState) {
        // Example: if SuggestionsCreated arrives first, finished is still false and nothing
        // happens; the later Finished event sees both flags true and navigates.
        if (state.suggestionsCreated && state.finished) {
            finish()
        }
    }

    override fun handleBack(): Boolean {
        // Do not go back while in onboarding...
        return true
    }

    private fun finish() {
        // This runs in the application scope rather than the screen's coroutineScope, because the
        // work continues after this screen is popped.
        applicationScope.launch {
            navigation.goBack(destination)
            // Wait until this screen has left the backstack
            navigation.navigatorController.navigatorState
                .firstOrNull { state -> state.backstack.none { item -> item.destination == destination } }

            // Navigation waits for the backstack to drop this destination; if the state flow ends
            // without that happening, firstOrNull returns null and navigation still proceeds.
            navigation.navigate(
                ScreenName.GameStart,
                GameStartArgs.CreateMatch(
                    allowDraw = false,
                    suggestions = onboardingManager.gameSuggestions,
                ),
            )
        }
    }

    private suspend fun createSuggestions() {
        logger.debug { "creating suggestions" }
        val currentUserId = actorManager.actorUser().userId
        val now = EloClock.currentTimeMillis()
        // The catalogue is keyed by id, so the filter below can look up candidates that come from
        // config or statistics.
        val packages = gamePackageManager.catalogue(Locale.getDefault()).toMap { it.id }
        // Candidates keep their priority order: config first, then most played, then random. Ids
        // must exist in the catalogue, be playable now and not be RoomOnly. distinct keeps the
        // first occurrence, and the list is cut to seven.
        val onboardingSuggestions =
            onboardingPackageIds(onlineStatusManager, packages)
                .filter {
                    val pg = packages[it]
                    pg != null && pg.isPlayable(now) && !pg.tags.contains(GameCategory.RoomOnly)
                }
                .distinct()
                .limit(7)
                .toMutableList()

        if (!onboardingSuggestions.contains(tictactoeId)) {
            val score =
                scoringManager
                    .absGameScoring(currentUserId, tictactoeId)

            val matchCount = score?.statistic?.total ?: 0

            // Example: with no score record nothing is added; a record with total 0 adds it; a
            // total of 5 adds it only if onboardingStartMatchCount is above zero.
            if ((matchCount == 0 || onboardingManager.onboardingStartMatchCount > 0) && score != null) {
                onboardingSuggestions.add(0, tictactoeId)
            }
        }

        // The deeplinked game is moved or inserted at the front, even if the filter above removed
        // it.
        onboardingManager.deeplinkGameId?.also {
            onboardingSuggestions.remove(it)
            onboardingSuggestions.add(0, it)
        }

        // The two front insertions can grow the list to nine, so it is cut back to seven, dropping
        // ids from the end.
        onboardingManager.gameSuggestions = onboardingSuggestions.limit(7)

        logger.debug { "created suggestions: ${onboardingManager.gameSuggestions?.joinToString()}" }

        gamePackageManager.catalogue(Locale.getDefault())

        // This sets suggestionsCreated, one of the two flags needed before finish navigates.
        add(SelectCategoryEvent.SuggestionsCreated)
    }

    private suspend fun onboardingPackageIds(
        onlineStatusManager: OnlineStatusManager,
        packages: Map<String, GamePackage>,
    ): Collection<String> {
        val configPackages =
            configManager.appConfiguration().onboarding?.preferredOnboardingPackageIds
                .orEmpty()

        val packagesMap = onlineStatusManager.activeMatchCount()

        // Active match counts are ranked from highest to lowest, and the ids of the top twenty are
        // kept.
        val mostPlayed =
            packagesMap
                .toList()
                .sortedByDescending { it.second }
                .limit(20)
                .map { it.first }

        // Twenty random catalogue ids act as filler, so seven suggestions can still be found when
        // config and statistics give few usable ids.
        val random = packages.values.shuffled().map { it.id }.limit(20)
        // Duplicates across the three lists are allowed here; createSuggestions removes them after
        // filtering.
        return configPackages + mostPlayed + random
    }
}
