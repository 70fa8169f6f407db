/*
 * Drives the shop's decoration-asset screen as a state reducer. A Start event launches a combined
 * watch on the current actor, the total played count and the Heart asset. Each emission reloads
 * decoration sections for that actor, sorts them, publishes a Loaded state and then marks
 * decoration assets as seen. A Stop event clears the job that holds this watch.
 */
package com.obledex.app.feature.shop.ui.shop.viewmodel

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.feature.shop.domain.models.ActorDecorationAsset
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.usecase.DecorationAssetsNotificationUseCase
import com.obledex.app.feature.shop.domain.usecase.LoadActorDecorationAssetsUseCase
import com.obledex.app.feature.shop.ui.common.sortingPriority
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn

class ShopDecorationAssetsViewModel(
    private val actorManager: ActorManager,
    private val loadActorDecorations: LoadActorDecorationAssetsUseCase,
    private val scoringManager: ScoringManager,
    private val decorationAssetNotificationUseCase: DecorationAssetsNotificationUseCase,
    private val observeAssetUseCase: ObserveAssetUseCase,
) : AbstractStateReducerFlowViewModel<ShopDecorationAssetsViewModel.State, ShopDecorationAssetsViewModel.Event>(State.Loading) {

    sealed interface State {
        object Loading : State

        data class Loaded(
            val actor: User,
            val sections: List<Section>,
        ) : State
    }

    /**
     * Assets and totalCount are filled from the loader's per-type pair, in that order.
     */
    data class Section(
        val type: DecorationAsset.Type,
        val assets: List<ActorDecorationAsset>,
        val totalCount: Int,
    )

    sealed interface Event {
        object Start : Event
        object Stop : Event
    }

    private val logger: Logger = EloLogger()
    private var job: Job? by AutoCancelJobDelegate()

    override fun reduce(state: State, event: Event): State? {
        when (event) {
            Event.Start -> {
                logger.debug { "OnStart" }
                // Combine emits only once every source has produced a value, and filterNotNull
                // holds back null actors and counts, so nothing loads before both exist. The Heart
                // asset value is thrown away; a change to it or to the played count only triggers
                // a reload.
                job = combine(
                    actorManager.actorUser.filterNotNull(),
                    scoringManager.totalPlayedCount.filterNotNull(),
                    observeAssetUseCase(Asset.Heart)
                ) { actorUser, totalPlayedCount, _ -> actorUser to totalPlayedCount }
                    .onEachLatest { (actor, _) ->
                        logger.debug { "updating assets" }
                        // The loader yields type-to-pair entries, which are mapped into Sections
                        // and sorted ascending by sortingPriority, so a priority of 0 comes before
                        // 1.
                        val assets = loadActorDecorations(actor, PREVIEW_COUNT)
                            .map { (type, pair) -> Section(type, pair.first, pair.second) }
                            .sortedBy { it.type.sortingPriority }

                        updateState { State.Loaded(actor, assets) }
                        // This runs after every update, not just the first one.
                        decorationAssetNotificationUseCase.markAsSeen()
                    }.launchIn(coroutineScope)
            }

            Event.Stop -> {
                logger.debug { "OnStop" }
                job = null // cancels the running collection
            }
        }
        return null
    }

    override fun handleError(error: Throwable) {
        // Only logs the error and sets no state.
        logger.error(error) { "error occurred" }
    }

    private companion object {
        /**
         * The preview size passed to the loader for each section.
         */
        const val PREVIEW_COUNT = 6
    }
}
