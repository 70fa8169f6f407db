/*
 * Loads the game titles of an opponent and of the current user, merges them into one comparison
 * list and handles expanding and collapsing of its entries. When started, it builds the list once
 * and emits it as ContentLoaded. It then reacts only to SwitchExpanded actions, which rebuild the
 * list from the latest view state and emit it again. Each title item sends SwitchExpanded back
 * into the same output channel when its expand control is clicked. That is how the list's click
 * handlers and this action loop connect.
 */
package com.obledex.app.screens.opponentprofile.titles

import android.content.Context

import com.obledex.app.achievement.viewmodel.GameComparisonItem
import com.obledex.app.achievement.viewmodel.TitleComparisonItem
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.listAchievementsOf
import com.obledex.app.core.business.achievement.model.AchievementType
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.list.model.ExpandableListSection
import com.obledex.app.core.components.list.model.ItemSection
import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.model.findItemOrNull
import com.obledex.app.core.components.list.model.updateItem
import com.obledex.app.core.components.list.model.updateItems
import com.obledex.app.core.drawable.UrlImage
import com.obledex.app.core.models.CompoundText
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.models.list.OpponentComparisonItem
import com.obledex.app.core.mvi.SideEffect
import com.obledex.app.core.mvi.SideEffectInput
import com.obledex.app.core.mvi.SideEffectLogger
import com.obledex.app.core.utils.description
import com.obledex.app.feature.legacy.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class OpponentProfileTitlesModel(
    private val opponent: User,
    private val user: User,
    private val context: Context
) : SideEffect, KoinComponent {

    /**
     * Includes the opponent's userId, so each opponent profile gets its own side-effect name.
     */
    override val name: String = "OpponentProfileStars{${opponent.userId}}"


    override fun CoroutineScope.start(
        input: ReceiveChannel<SideEffectInput<OpponentProfileTitlesViewState, OpponentProfileTitlesAction>>,
        stateAccessor: () -> OpponentProfileTitlesViewState,
        output: SendChannel<OpponentProfileTitlesAction>,
        logger: SideEffectLogger
    ): Job = launch {
        // load launches a child coroutine and returns at once, so the input loop below starts
        // before the achievements arrive.
        load(output)
        // The first component of each input is ignored; only the new state and the action are
        // used.
        for ((_, new, action) in input) onAction(new, action, output)
    }

    private fun CoroutineScope.onAction(
        newState: OpponentProfileTitlesViewState,
        action: OpponentProfileTitlesAction,
        output: SendChannel<in OpponentProfileTitlesAction>
    ) {
        when (action) {
            is OpponentProfileTitlesAction.SwitchExpanded -> {
                // Before ContentLoaded has been reduced into the state, itemList is null and the
                // click is dropped. The click is also dropped if the id no longer matches a
                // TitleComparisonItem.
                val itemList = newState.itemList ?: return
                val item = itemList.findItemOrNull(action.item.id) as? TitleComparisonItem ?: return

                val list = switchExpanded(item, itemList)
                output.trySend(
                    OpponentProfileTitlesAction.ContentLoaded(list)
                )
            }

            else -> Unit
        }
    }

    /**
     * Runs as its own coroutine. It always sends exactly one ContentLoaded, holding either the
     * empty state or a header followed by the game sections.
     */
    private fun CoroutineScope.load(
        output: SendChannel<in OpponentProfileTitlesAction>
    ) = launch {
        val list = loadAchievements(output)

        // Empty means no title survived the filtering in loadAchievements, not that either user
        // has no achievements at all.
        val sections = if (list.isEmpty()) {
            listOf(
                ItemSection(
                    id = "empty_state",
                    item = EmptyState(
                        image = UrlImage(EloEmptyStateUris.getEmpty()),
                        headline = context.getString(R.string.opponent_profile_titles_empty_state_headline),
                        subline = context.getString(R.string.opponent_profile_titles_empty_state_subline)
                    )
                )
            )
        } else {
            // Counts titles per side across all sections. For example, with 3 titles where the
            // opponent reached a level in 2, the opponent's header text is "2". The opponent goes
            // in the first slot and the user, labelled "you", in the second.
            val opponentLevelCount = list.sumOf {
                it.items.count { item -> item is TitleComparisonItem && item.opponentLevelReached }
            }
            val userLevelCount = list.sumOf {
                it.items.count { item -> item is TitleComparisonItem && item.userLevelReached }
            }
            listOf(
                ItemSection(
                    id = "header",
                    item = OpponentComparisonItem(
                        user1 = opponent,
                        user2 = user,
                        compoundText1 = CompoundText(opponentLevelCount.toString()),
                        compoundText2 = CompoundText(userLevelCount.toString()),
                        displayName2 = context.getString(R.string.default_username_you)
                    )
                )
            ) + list
        }

        output.trySend(
            OpponentProfileTitlesAction.ContentLoaded(
                SectionItemList(
                    sections = sections
                )
            )
        )
    }

    /**
     * Keeps a single expanded title. Opening an item also collapses whichever title was open, in
     * the same list update.
     */
    private fun switchExpanded(
        item: TitleComparisonItem,
        itemList: SectionItemList
    ) = if (!item.expanded) {
        // Takes the first expanded title found. If several were somehow expanded, only that one is
        // collapsed.
        val previouslyExpandedItem = itemList.firstOrNull {
            it is TitleComparisonItem && it.expanded
        } as? TitleComparisonItem

        if (previouslyExpandedItem == null)
            itemList.updateItem(item.copy(expanded = true))
        else
            itemList.updateItems(
                item.copy(expanded = true),
                previouslyExpandedItem.copy(expanded = false)
            )
    } else {
        // Collapsing an open item changes nothing else in the list.
        itemList.updateItem(item.copy(expanded = false))
    }


    /**
     * Suspends while both users' achievements and the metas are fetched. Returns the sections
     * without a header or an empty state.
     */
    private suspend fun loadAchievements(
        output: SendChannel<in OpponentProfileTitlesAction>
    ): List<ExpandableListSection> {

        // Resolved through Koin on each load rather than held as fields.
        val achievementManager: AchievementManager = get()
        val gamePackageManager: GamePackageManager = get()


        // Only game achievements are kept, and "elo_completeGame" is excluded for both users.
        val opponentAchievements = achievementManager
            .listAchievementsOf(opponent.userId)
            .filter { it.isGameAchievement }
            .filter { it.name != "elo_completeGame" }

        val userAchievements = achievementManager
            .listAchievementsOf(user.userId)
            .filter { it.isGameAchievement }
            .filter { it.name != "elo_completeGame" }

        // metas are loaded once per distinct origin
        val achievementMetas = (opponentAchievements + userAchievements)
            .map { it.origin }
            .toSet()
            .map { origin ->
                origin to achievementManager.listMetasOf(origin)
                    .filter { meta -> meta.description.type == AchievementType.Game }
            }
            .toMap()

        // Each achievement is paired with the meta of the same name from its origin. Achievements
        // without such a meta, or hidden by it, are dropped. Grouping by "name:origin" merges the
        // opponent's and the user's copy of one title. A group survives only if some copy has
        // level 1 or more: opponent 0 with user 2 is kept, while both 0 is dropped. A side with no
        // copy gets null. Items are then grouped by origin into sections, sorted by game package
        // name, with header-less sections first because null sorts lowest.
        return (opponentAchievements + userAchievements)
            .asSequence()
            .mapNotNull { achievement ->
                val meta = achievementMetas[achievement.origin]
                    ?.firstOrNull { it.name == achievement.name }
                    ?: return@mapNotNull null

                achievement to meta
            }
            .filter { (achievement, achievementMeta) ->
                achievementMeta.isVisible(achievement)
            }
            .groupBy { "${it.first.name}:${it.first.origin}" }
            .filter { it.value.count { (achievement, _) -> achievement.level >= 1 } > 0 }
            .map { e ->
                TitleComparisonItem(
                    opponentAchievement = e.value
                        .firstOrNull { it.first.userId == opponent.userId }
                        ?.first,
                    userAchievement = e.value
                        .firstOrNull { it.first.userId == user.userId }
                        ?.first,
                    meta = e.value.first().second,
                    onExpandClicked = {
                        output.trySend(OpponentProfileTitlesAction.SwitchExpanded(it))
                    },
                    expanded = false
                )
            }
            .groupBy { it.origin }
            .map { entry ->
                ExpandableListSection(
                    id = entry.key,
                    header = gamePackageManager.gamePackage(entry.key)?.let {
                        // A header exists only when the origin resolves to a game package. The
                        // header itself cannot be expanded, while its section starts expanded.
                        GameComparisonItem(
                            gamePackage = it,
                            title = it.description(context),
                            expandable = false
                        )
                    },
                    items = entry.value,
                    expanded = true
                )
            }
            .sortedBy { (it.header as? GameComparisonItem)?.gamePackage?.name }
    }

}
