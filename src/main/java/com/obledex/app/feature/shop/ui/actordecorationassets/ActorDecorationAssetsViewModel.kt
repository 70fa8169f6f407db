/*
 * Shows the decoration assets the current actor owns, split into profile-header and avatar lists.
 * One coroutine started in init loads the actor and the full asset catalogue, filters and groups
 * them into a Loaded state, then keeps following actor updates. Events go through reduce,
 * separately from this loading path.
 */
package com.obledex.app.feature.shop.ui.actordecorationassets

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.repository.DecorationAssetRepository
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ActorDecorationAssetsViewModel(
    val destination: NavigationDestination,

    private val actorManager: ActorManager,
    private val decorationAssetRepository: DecorationAssetRepository
) : AbstractStateReducerFlowViewModel<ActorDecorationAssetsViewModel.State, ActorDecorationAssetsViewModel.Event>(State.Loading) {

    sealed interface State {
        object Loading : State

        data class Loaded(
            val actor: User,
            val profileHeader: List<DecorationAsset>,
            val avatar: List<DecorationAsset>,
        ) : State
    }

    sealed interface Event {
        object Equip : Event
    }

    init {
        coroutineScope.launch {
            // Decoration assets are loaded once; later actor updates only replace the actor
            val actor = actorManager.actorUser()
            // A null asset list becomes an empty set, so both lists come out empty; the set gives
            // fast membership checks in the filter below.
            val assetIds = actor.decorationAssets?.toSet() ?: emptySet()

            // Keep only the assets the actor owns
            val decorationAssets = decorationAssetRepository.getDecorationAssets()
            val userDecorationAssets = decorationAssets.filter { asset ->
                asset.identifier in assetIds
            }

            // Grouping is by category only, so an owned asset whose category is neither
            // ProfileHeader nor Avatar appears in neither list.
            val profileHeader = userDecorationAssets.filter { asset ->
                asset.type.category == DecorationAsset.Category.ProfileHeader
            }
            val avatar = userDecorationAssets.filter { asset ->
                asset.type.category == DecorationAsset.Category.Avatar
            }

            updateState { State.Loaded(
                actor = actor,
                profileHeader = profileHeader,
                avatar = avatar
            )}

            // Collection starts only after the Loaded state is set, so updates land on Loaded;
            // launchIn(this) makes it a child of the outer launch, ending with coroutineScope.
            actorManager.actorUser
                .filterNotNull()
                .onEach { actor ->
                    updateState {
                        // Only the actor is swapped; both asset lists from the single initial load
                        // are kept.
                        when (val currentState = this) {
                            is State.Loaded -> currentState.copy(
                                actor = actor
                            )

                            else -> null
                        }
                    }
                }
                .launchIn(this)
        }
    }

    /**
     * Every event, Equip included, yields null here.
     */
    override fun reduce(state: State, event: Event): State? {
        return null
    }
}
