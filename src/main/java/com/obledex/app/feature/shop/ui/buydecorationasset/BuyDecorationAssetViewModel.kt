/*
 * Drives a screen that shows one decoration asset to the current user and lets them buy, equip or
 * unequip it. On creation it reads the asset identifier from the navigation args, loads the user's
 * view of that asset, works out a jewel cost and an optional game package, and moves from Loading
 * to Loaded. Errors passed to handleError switch the screen to Error. The reduce method acts only
 * on Loaded state: it launches the purchase or equip work in the view model's coroutine scope and
 * returns a copy with buying set straight away. Each completed path ends by navigating back from
 * this destination.
 */
package com.obledex.app.feature.shop.ui.buydecorationasset

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.shop.domain.models.ActorDecorationAsset
import com.obledex.app.feature.shop.domain.models.BuyDecorationAssetArgs
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.usecase.BuyDecorationAssetUseCase
import com.obledex.app.feature.shop.domain.usecase.LoadActorDecorationAssetsUseCase
import com.obledex.app.feature.shop.domain.usecase.SetAvatarDecorationAssetUseCase
import com.obledex.app.feature.shop.domain.usecase.SetProfileHeaderAssetUseCase

import kotlinx.coroutines.launch

class BuyDecorationAssetViewModel(
    val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val loadActorDecorationAssets: LoadActorDecorationAssetsUseCase,
    private val gamePackageRepository: GamePackageRepository,
    private val buyDecorationAsset: BuyDecorationAssetUseCase,
    private val setProfileHeaderAsset: SetProfileHeaderAssetUseCase,
    private val setAvatarDecorationAsset: SetAvatarDecorationAssetUseCase,
    private val navigator: EloNavigation,
) : AbstractStateReducerFlowViewModel<BuyDecorationAssetViewModel.State, BuyDecorationAssetViewModel.Event>(State.Loading) {

    private val logger: Logger = EloLogger()
    /**
     * The args must be present and be a BuyDecorationAssetArgs; otherwise requireNotNull throws
     * IllegalArgumentException while the view model is being constructed.
     */
    val args: BuyDecorationAssetArgs = requireNotNull(destination.args) { "no args provided" }.let {
        requireNotNull(it as? BuyDecorationAssetArgs) {
            "unable to cast args to BuyDecorationAssetArgs"
        }
    }

    val isUnlock: Boolean = args.isUnlock

    sealed interface State {

        object Loading : State
        object Error : State

        data class Loaded(
            val actor: User,
            val asset: ActorDecorationAsset,
            val gamePackage: GamePackage?,
            val cost: Cost?,
            val buying: Boolean = false,
        ) : State {

            /**
             * The asset counts as equipped when its identifier matches either the profile header
             * slot or the avatar decoration slot, whatever its category.
             */
            val equipped = actor.profileHeaderAsset == asset.asset.identifier || actor.avatarDecorationAsset == asset.asset.identifier
            val owned = asset.owned
        }
    }

    sealed interface Event {

        object Buy : Event
        object Equip : Event
        object Uneqip : Event
    }

    init {
        coroutineScope.launch {
            val assetId = args.identifier

            val user = actorManager.actorUser()

            // A null result from the use case throws here, so Loaded is never reached for an
            // unknown asset.
            val decorationAsset = requireNotNull(loadActorDecorationAssets(user, assetId))

            // For example, an unowned asset with jewelsPrice 50 gives Cost.Price of 50 Jewel,
            // while an owned asset or a price of 0 gives a null cost.
            val cost = if (!decorationAsset.owned && decorationAsset.jewelsPrice > 0) {
                Cost.Price(AssetPrice(Asset.Jewel, decorationAsset.jewelsPrice))
            } else {
                null
            }

            // The game package is looked up only when the asset carries a packageId; otherwise it
            // stays null.
            val gp = decorationAsset.asset.packageId?.let {
                gamePackageRepository.gamePackage(it)
            }

            updateState { State.Loaded(user, decorationAsset, gp, cost) }
        }
    }

    override fun handleError(error: Throwable) {
        logger.error(error) { "error occurred" }
        updateState { State.Error }
    }

    override fun reduce(state: State, event: Event): State? {
        return when (event) {
            Event.Buy -> {
                val loadedState = state as? State.Loaded ?: return null
                // While buying is true, repeated Buy or Equip events return null and launch
                // nothing.
                if (loadedState.buying) return null

                coroutineScope.launch {
                    // This uses the state captured when the event arrived, so its cost and asset
                    // are the ones the user saw.
                    val success = buyDecorationAsset.invoke(state.asset.asset.identifier, state.cost)

                    if (!success) {
                        // On failure buying is cleared so the user can try again, but only if the
                        // current state is still Loaded.
                        updateState { ls -> (ls as? State.Loaded)?.copy(buying = false) }
                        return@launch
                    }

                    // Any category other than Avatar is applied to the profile header slot after
                    // purchase.
                    if (state.asset.asset.type.category != DecorationAsset.Category.Avatar) {
                        setProfileHeaderAsset.invoke(state.asset.asset.identifier)
                    } else {
                        setAvatarDecorationAsset.invoke(state.asset.asset.identifier)
                    }

                    navigator.goBack(destination)
                }

                // This state is returned synchronously, before the launched purchase completes.
                loadedState.copy(buying = true)
            }
            Event.Equip -> {
                val loadedState = state as? State.Loaded ?: return null
                if (loadedState.buying) return null

                coroutineScope.launch {
                    if (state.asset.asset.type.category == DecorationAsset.Category.Avatar) {
                        setAvatarDecorationAsset.invoke(state.asset.asset.identifier)
                    } else {
                        setProfileHeaderAsset.invoke(state.asset.asset.identifier)
                    }

                    navigator.goBack(destination)
                }

                // Equip reuses the buying flag to block further events, and this branch never
                // clears it.
                loadedState.copy(buying = true)
            }
            Event.Uneqip -> {
                val loadedState = state as? State.Loaded ?: return null

                coroutineScope.launch {
                    if (state.asset.asset.type.category == DecorationAsset.Category.Avatar) {
                        // Passing null clears the slot that matches the asset's category.
                        setAvatarDecorationAsset.invoke(null)
                    } else {
                        setProfileHeaderAsset.invoke(null)
                    }

                    navigator.goBack(destination)
                }

                loadedState.copy(buying = true)
            }
        }
    }
}
