/*
 * Turns a navigation argument into a decoration asset type, then watches the current actor and
 * their jewel balance and rebuilds a Loaded state on every change. Each rebuild loads the actor's
 * assets of that type and groups them by group for avatar accessories or by package id otherwise.
 * When segments are shown, it fetches the matching game packages and orders the sections through
 * sortie. Otherwise all assets go into one flat section. reduce returns null for every event, so
 * state changes only through updateState in init.
 */
package com.obledex.app.feature.shop.ui.decorationassets

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScorings
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.domain.usecases.GetPuzzlePieceCountsUseCase
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.shop.domain.models.ActorDecorationAsset
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.usecase.LoadActorDecorationAssetsUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** Shows the actor's decoration assets of one type, grouped into sections. */
class DecorationAssetsViewModel(
    private val destination: NavigationDestination,
    private val loadActorDecorationAssets: LoadActorDecorationAssetsUseCase,
    private val actorManager: ActorManager,
    private val observeAssets: ObserveAssetUseCase,
    private val gamePackageRepository: GamePackageRepository,
    private val getPuzzlePieceCounts: GetPuzzlePieceCountsUseCase,
    private val scoringManager: ScoringManager,
) : AbstractStateReducerFlowViewModel<DecorationAssetsViewModel.State, DecorationAssetsViewModel.Event>(
    DecorationAssetsViewModel.State.Loading
) {

    /**
     * @param sections If they're [AvatarAccessory]s, the sections will be groups. Otherwise, they're packages.
     */
    sealed interface State {
        object Loading : State
        /**
         * showSegments defaults to true when at least eight sections hold more than one asset, but
         * init always passes its own value.
         */
        data class Loaded(
            val actor: User,
            val type: DecorationAsset.Type,
            val jewels: Int,
            val sections: List<Section>,
            val showSegments: Boolean = sections.count { it.assets.size > 1 } >= 8,
        ) : State
    }
    data class Section(
        val gamePackage: GamePackage?,
        val group: DecorationAsset.Group?,
        val assets: List<ActorDecorationAsset>
    ){
        /**
         * Computed once when the section is built, from the assets list it was given.
         */
        val assetsOwnedCount = assets.count { it.owned }
    }

    sealed interface Event

    init {
        coroutineScope.launch {
            // An argument that is not a String, or that names no Type, makes valueOf throw.
            // runCatching turns that into null, so the type falls back to ProfileHeaderGeneric.
            val type = runCatching {
                DecorationAsset.Type.valueOf(destination.args as? String ?: "ProfileHeaderGeneric")
            }.getOrNull() ?: DecorationAsset.Type.ProfileHeaderGeneric
            // Actor emissions count as new only when one of the three decoration fields differs.
            // Jewel changes still trigger a rebuild through combine, so the Loaded actor can lag
            // behind other actor fields.
            actorManager.actorUser.filterNotNull().distinctUntilChanged { t1, t2 ->
                t1.profileHeaderAsset == t2.profileHeaderAsset
                        && t1.avatarDecorationAsset == t2.avatarDecorationAsset
                        && t1.decorationAssets == t2.decorationAssets
            }.combine(observeAssets.invoke(Asset.Jewel)) { first, last -> first to last }
                .onEach { (actor, jewels) ->
                    val now = EloClock.now()
                    // Only the first component of the first map entry is used; an empty result
                    // gives an empty list.
                    val actorDecorationAssets =
                        loadActorDecorationAssets(actor, filter = { it.type == type }).values.firstOrNull()?.first.orEmpty()
                    val showSegments: Boolean
                    // The key is a group or a package id, and assets with a null key form their
                    // own section.
                    val sections: List<Section> = actorDecorationAssets.groupBy {
                        when (type) {
                            DecorationAsset.Type.AvatarAccessory -> it.asset.group
                            else -> it.asset.packageId
                        }
                    }.run {
                        // Avatar accessories are always segmented. Other types are segmented only
                        // when at least eight keys hold two or more assets: eight packages with
                        // two assets each segment, seven do not.
                        showSegments = when (type) {
                            DecorationAsset.Type.AvatarAccessory -> true
                            else -> count { it.value.count() > 1 } >= 8
                        }
                        if (showSegments) {
                            // Only String keys count as game ids, so group keys are never sent to
                            // the repository.
                            val gameIds: List<String> = keys.filterNotNull().filterIsInstance<String>()
                            val gamePackages: List<GamePackage> = gamePackageRepository.gamePackages(gameIds)
                            val id2Package = gamePackages.associateBy { it.id }
                            // id2Package[id] is null for group keys and for ids with no loaded
                            // package.
                            this.map { (id, assets) ->
                                Section(
                                    gamePackage = id2Package[id],
                                    group = id as? DecorationAsset.Group,
                                    assets = assets,
                                )
                            }.sortedWith(
                                sortie(
                                    actor,
                                    type,
                                    gameIds,
                                )
                            )
                        } else {
                            // sortedBy is stable, so new assets come first and each bucket keeps
                            // its grouped order.
                            listOf(Section(
                                gamePackage = null,
                                group = null,
                                assets = values.flatten()
                                .sortedBy { if (it.asset.isNew(now)) 0 else 1 },
                            ))
                        }
                    }
                    // A null jewel balance is shown as 0.
                    updateState { State.Loaded(actor, type, jewels ?: 0, sections, showSegments) }
                }.launchIn(this)
        }
    }

    /** The section sorting is hardcoded per type. */
    private suspend fun sortie(
        actor: User,
        type: DecorationAsset.Type,
        gameIds : List<String>,
    ): Comparator<Section> = when (type) {
        DecorationAsset.Type.ProfileHeaderPuzzle -> {
            // Weighted piece count per game, rarer pieces weigh more
            val puzzleSites = getPuzzlePieceCounts(actor.userId, gameIds)
                .associate { it.gameId to (it.ruby *1000 + it.gold*100 + it.silver*10 + it.blue) }
            val scorings = scoringManager.absGameScorings(actor.userId,gameIds).mapValues { it.value.statistic.total }
            // Subtracting from Int.MAX_VALUE makes higher values sort first: piece weight, then
            // total score, then sections with a package, then package name ascending.
            compareBy<Section>(
                { Int.MAX_VALUE - (puzzleSites[it.gamePackage?.id] ?: 0) },
                { Int.MAX_VALUE - (scorings[it.gamePackage?.id] ?: 0) },
                { if (it.gamePackage != null) 0 else 1 },
                { it.gamePackage?.name }
            )
        }
        DecorationAsset.Type.AvatarAccessory -> {
            // Sections without a group sort first. The rest sort by owned count, highest first.
            compareByDescending<Section> { if (it.group == null) Int.MAX_VALUE else it.assetsOwnedCount }
        }
        else -> compareBy(
            { if (it.gamePackage != null) 0 else 1 },
            { it.gamePackage?.name },
        )
    }


    override fun reduce(
        state: State,
        event: Event
    ): State? = null
}
