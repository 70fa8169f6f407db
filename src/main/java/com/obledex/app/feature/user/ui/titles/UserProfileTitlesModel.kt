/*
 * Loads a user's achievement titles into a sectioned list and handles expanding sections and items
 * and equipping a title. On start, one coroutine loads the user, the optional game package and the
 * achievement metadata, builds one section per game origin and sends ContentLoaded. A second
 * coroutine keeps the toolbar title and header in step with the actor user. onAction receives the
 * new state; the expand and collapse helpers change a copied section list and send ItemsUpdated,
 * while equipping sends EditItemList updates around a spinner. List and state changes leave
 * through the output channel; navigation and error dialogs are triggered directly.
 */
package com.obledex.app.feature.user.ui.titles

import android.content.Context

import com.obledex.app.achievement.items.HiddenTitlesItem
import com.obledex.app.achievement.viewmodel.AchievementItem
import com.obledex.app.core.ColorName
import com.obledex.app.core.Settings
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.listAchievementsOf
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementMeta
import com.obledex.app.core.business.achievement.model.AchievementType
import com.obledex.app.core.business.achievement.model.get as findAchievement
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showErrorDialog
import com.obledex.app.core.components.list.model.ExpandableListSection
import com.obledex.app.core.components.list.model.ListSection
import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.model.itemList
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.navigator.UserProfileTitlesArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.drawable.ActionIcon
import com.obledex.app.core.drawable.ColorTint
import com.obledex.app.core.drawable.Icon
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.drawable.UrlImage
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.models.Gradient
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.mvi.AbstractSideEffect
import com.obledex.app.core.utils.collapseItem as itemCollapse
import com.obledex.app.core.utils.collapseSection as sectionCollapse
import com.obledex.app.core.utils.expandItem as itemExpand
import com.obledex.app.core.utils.expandSection as sectionExpand
import com.obledex.app.feature.user.R

import java.text.NumberFormat
import java.util.concurrent.CancellationException

import kotlin.comparisons.compareBy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * userId selects the profile shown. A non-null gameId limits the list to that one game's origin,
 * gives flat sections instead of expandable ones and colours the toolbar from the game. A non-null
 * headerImage stops updateTitle from deriving a header image from the equipped title.
 */
class UserProfileTitlesModel(
    private val userId: String,
    val gameId: String? = null,
    private val headerImage: Image? = null
) : AbstractSideEffect<
    UserProfileTitlesViewState,
    Any>(), KoinComponent {
    override val name = "UserProfileTitles"

    /**
     * Resolved from Koin; used for every string lookup below, including the equip label that the
     * equip update writes back into items.
     */
    val context: Context = get()

    private val dialogManager: DialogManager = get()
    /**
     * Read once when the model is built, so the lock icon and the subscription redirect follow the
     * premium setting as it was at that moment.
     */
    private val isPremium: Boolean = get<Settings>().isPremium()
    private val userManager: UserManager = get()
    private val actorManager: ActorManager = get()
    private val navigator: EloNavigation = get()
    private val achievementManager: AchievementManager = get()
    val gamePackageManager: GamePackageManager = get()

    /**
     * Both coroutines run in the scope passed to onStart, so they stop together; the collector
     * never completes on its own.
     */
    override fun CoroutineScope.onStart(output: SendChannel<Any>) {
        launch { load(output) }
        launch {
            // Re-runs the title and header for every non-null actor user emitted that is the
            // profile's user. load runs it once for the profile's user.
            actorManager.getActorUser().filterNotNull().collect { user ->
                if (user.userId == userId) {
                    // The game package is looked up again on each emission rather than reused from
                    // load.
                    updateTitle(user, gameId?.let { gameId -> gamePackageManager.gamePackage(gameId) }, output)
                }
            }
        }
    }

    /**
     * Shared by all four expand and collapse helpers to restyle an item whose expansion changed:
     * headers swap between the expand-less and expand-more icons, AchievementItems get the flag,
     * and every other item is returned unchanged.
     */
    private val itemCallback: (Item, Boolean) -> Item = { item, isExpanded ->
        when (item) {
            is ListHeader -> item.copy(
                clickIcon = if (isExpanded) ActionIcon.EXPAND_LESS else ActionIcon.EXPAND_MORE
            )

            is AchievementItem -> item.copy(
                isExpanded = isExpanded
            )

            else -> item
        }
    }

    override fun CoroutineScope.onAction(
        oldState: UserProfileTitlesViewState,
        newState: UserProfileTitlesViewState,
        action: Any,
        output: SendChannel<Any>
    ) {
        when (action) {
            is UserProfileTitlesAction.SwitchExpandedSection -> {
                // While the list is not a SectionItemList, for example the empty state or before
                // loading, the action is ignored.
                val oldItemList = newState.itemList as? SectionItemList ?: return
                val sections = oldItemList.sections.toMutableList()
                // Example: section A is open and B is tapped, so A is collapsed together with its
                // open item, B is expanded and expandedSection takes expandSection's result.
                // Tapping A while it is open only collapses A, and expandedSection takes
                // collapseSection's result. In both cases expandedItem is reset to null.
                val expandedSection = if (action.section != newState.expandedSection) {
                    collapseSection(sections, newState.expandedSection, newState.expandedItem)
                    expandSection(sections, action.section)
                } else {
                    collapseSection(sections, action.section, newState.expandedItem)
                }
                output.trySend(
                    UserProfileTitlesAction.ItemsUpdated(
                        itemList = oldItemList.copy(
                            sections = sections
                        ),
                        expandedSection = expandedSection,
                        expandedItem = null
                    )
                )
            }

            is UserProfileTitlesAction.SwitchExpandedItem -> {
                val oldItemList = newState.itemList as? SectionItemList ?: return
                val item = action.item
                val isExpanded = item.isExpanded
                val sections = oldItemList.sections.toMutableList()
                // A collapsed item is expanded and the previously expanded item is passed along
                // with it; an expanded item is collapsed. The helper's result becomes the new
                // expandedItem.
                val expandedItem = if (!isExpanded) {
                    expandItem(sections, item, newState.expandedItem)
                } else {
                    collapseItem(sections, item)
                }
                output.trySend(
                    UserProfileTitlesAction.ItemsUpdated(
                        itemList = oldItemList.copy(
                            sections = sections
                        ),
                        expandedSection = newState.expandedSection,
                        expandedItem = expandedItem
                    )
                )
            }

            is UserProfileTitlesAction.EquipTitle -> {
                // Non-premium users are sent to the subscription screen and nothing else happens,
                // so no spinner is shown.
                if (!isPremium) {
                    navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.EquipTitle)
                    return
                }
                // Ignores repeated taps while an equip request for this item is still running.
                if (action.item.isSpinning) {
                    return
                }
                val achievement = action.item.achievement ?: return
                // The spinner is turned on before the request starts; the finally block turns it
                // off after success, failure or cancellation.
                spin(action.item, true, output)
                launch {
                    try {
                        get<ActorManager>().equipTitle(achievement.id)
                        // The update yields a copy only for the tapped item and for any item
                        // currently marked as equipped, and null for every other item.
                        output.trySend(UserProfileTitlesAction.EditItemList {
                            update { item, _ ->
                                val achievementItem =
                                    item as? AchievementItem ?: return@update null
                                // Only the newly equipped item and the previously equipped one change
                                if (achievementItem.id == action.item.id
                                    || achievementItem.equipment.isEquipped
                                ) {
                                    // The tapped item becomes equipped and the previously equipped
                                    // one is unequipped. Both get a fresh DefaultEquipment
                                    // carrying the equip label.
                                    achievementItem.copy(equipment = AchievementItem.DefaultEquipment(
                                        isEquipped = achievementItem.id == action.item.id,
                                        string = context.getString(R.string.button_label_equip)
                                    ))
                                } else null
                            }
                        })
                    } catch (e: Throwable) {
                        // Cancellation, for example when the scope ends, is passed over silently
                        // instead of showing an error dialog.
                        if (e !is CancellationException) {
                            dialogManager.showErrorDialog(
                                e = e,
                                titleRes = R.string.user_profile_titles_equip_title_failed
                            )
                        }
                    } finally {
                        spin(action.item, false, output)
                    }
                }
            }
        }
    }

    /**
     * Matches by id rather than by instance, because the item may have been copied since the tap,
     * for example by expanding it. Every other item yields null.
     */
    private fun spin(item: AchievementItem, isSpinning: Boolean, output: SendChannel<in UserProfileTitlesAction>) {
        output.trySend(UserProfileTitlesAction.EditItemList {
            val itemId = item.id
            update { item, _ ->
                (item as? AchievementItem)?.takeIf { it.id == itemId }
                    ?.copy(isSpinning = isSpinning)
            }
        })
    }

    /**
     * A null sectionId means no section is open, so the list is left as it is and null is
     * returned. The return value becomes the next expandedSection.
     */
    private fun collapseSection(
        sections: MutableList<SectionItemList.Section>,
        sectionId: Any?,
        expandedItem: AchievementItem?
    ): Any? {
        return if (sectionId == null) null else sections.sectionCollapse(
            sectionId = sectionId,
            expandedItem = expandedItem,
            itemCallback = itemCallback,
        )
    }

    /**
     * Same null rule as collapseSection; the returned value is stored as expandedSection.
     */
    private fun expandSection(
        sections: MutableList<SectionItemList.Section>,
        sectionId: Any?
    ): Any? {
        return if (sectionId == null) null else sections.sectionExpand(
            sectionId = sectionId,
            itemCallback = itemCallback
        )
    }

    /**
     * Sections are keyed by origin, so item.origin finds the section holding the item. A result
     * that is not an AchievementItem becomes null.
     */
    private fun expandItem(
        sections: MutableList<SectionItemList.Section>,
        item: AchievementItem,
        prevExpandedItem: AchievementItem?
    ): AchievementItem? {
        return sections.itemExpand(
            sectionId = item.origin,
            item = item,
            prevExpandedItem = prevExpandedItem,
            itemCallback = itemCallback
        ) as? AchievementItem
    }

    /**
     * Finds the section by item.origin, like expandItem. A result that is not an AchievementItem
     * becomes null, which clears expandedItem.
     */
    private fun collapseItem(
        sections: MutableList<SectionItemList.Section>,
        item: AchievementItem
    ): AchievementItem? {
        return sections.itemCollapse(
            sectionId = item.origin,
            item = item,
            itemCallback = itemCallback
        ) as? AchievementItem
    }

    /**
     * With no game package the toolbar shows the generic title and both gradient and tint are
     * null. With a package it shows the game's name, colours and text tint.
     */
    private suspend fun updateTitle(user: User, gamePackage: GamePackage?, output: SendChannel<Any>) {
        updateState(output) {
            copy(
                title = if (gamePackage == null) {
                    context.getString(R.string.user_profile_titles_toolbar_title)
                } else {
                    context.getString(R.string.user_profile_titles_toolbar_games_title, gamePackage.name)
                },
                gradient = gamePackage?.let { game ->
                    Gradient(game.backgroundColor, game.secondaryBackgroundColor)
                },
                tint = gamePackage?.let { game -> ColorTint(game.textColor) }
            )
        }
        // Without a game and an explicit header, the header shows the game of the equipped title
        if (gamePackage == null && user.titleIdIfPremium != null && headerImage == null) {
            // If the title or its game package cannot be found, the method returns and the header
            // image stays as it was.
            val title = achievementManager.titleOf(user.titleIdIfPremium ?: "") ?: return
            val gamePackage = gamePackageManager.gamePackage(title.origin) ?: return
            updateState(output) {
                copy(
                    image = UrlImage(
                        imageUrl = gamePackage.teaserUrl,
                        placeholder = R.drawable.user_profile_header
                    )
                )
            }
        }
    }

    /**
     * Runs in a child coroutine; its list goes out as a single ContentLoaded once everything is
     * built.
     */
    private fun CoroutineScope.load(output: SendChannel<Any>): Job = launch {
        // For an unknown user nothing is loaded and no ContentLoaded is sent.
        val user = userManager.userByUserId(userId) ?: return@launch
        val gamePackage = gameId?.let { gameId -> gamePackageManager.gamePackage(gameId) }
        updateTitle(user, gamePackage, output)

        val achievements = achievementManager.listAchievementsOf(
            user.userId,
            gamePackage?.id
        ).filter {
            // These three names are also removed from the metadata below, so items and counts
            // leave out the same achievements.
            when (it.name) {
                "elo_completeGame",
                "elo_masterGame",
                "elo_topLeaderboard" -> false

                else -> true
            }
        }

        // With a game filter only that game's id is used. Otherwise the distinct origins of the
        // user's achievements are used, so a game where the user has no achievement gets no
        // section.
        val gameOrigins = gamePackage?.let { listOf(it.id) } ?: achievements.map { it.origin }.toSet()
        val metadata = gameOrigins.flatMap { origin ->
            achievementManager.listMetasOf(origin)
        }.filter {
            // Only metadata of type Game is kept, minus the same three excluded names.
            when (it.description.type) {
                AchievementType.Game -> when (it.name) {
                    "elo_completeGame",
                    "elo_masterGame",
                    "elo_topLeaderboard" -> false

                    else -> true
                }

                else -> false
            }
        }

        // A single equipment value is shared by every item; non-premium users see a lock icon on
        // it.
        val defaultEquipment = AchievementItem.DefaultEquipment(
            string = context.getString(R.string.button_label_equip),
            image = if (!isPremium) Icon.Lock(ColorName.SECONDARY_COLOR) else null
        )
        val numberFormat = NumberFormat.getIntegerInstance()
        val titleId = user.titleIdIfPremium
        // Metadata whose isVisible check fails for the matching achievement produces no item.
        // Visible items are sorted by origin and then by current level text.
        val allVisibleItems = metadata.mapNotNull { meta ->
            val achievement = achievements.findAchievement(meta)

            if (!meta.isVisible(achievement)) {
                null
            } else createAchievementItem(
                achievement,
                meta,
                numberFormat,
                titleId,
                defaultEquipment,
                output
            )
        }.sortedWith(compareBy<AchievementItem> { item -> item.origin }.thenBy { item -> item.levels.currentLevel?.text })

        // Maps each origin to a pair of achieved and total. Example: 5 kept metas and 3
        // achievements at levels 0, 1 and 2 give 2 to 5.
        val countsPerOrigin = gameOrigins.associateWith { origin ->
            val total = metadata.count { meta -> meta.origin == origin }
            val achieved = achievements.count { achievement -> achievement.origin == origin && achievement.level >= 1 }
            achieved to total
        }

        // Counts, per origin, the metadata whose isVisible check fails for the matching
        // achievement; these become the hidden-titles entries.
        val hiddenCounts = metadata.groupBy { meta -> meta.origin }
            .mapValues { (_, metaList) ->
                metaList.count { meta -> !meta.isVisible(achievements.findAchievement(meta)) }
            }

        // Grouping visible items means an origin whose titles are all hidden gets no section at
        // all.
        val items = allVisibleItems.groupBy { item -> item.origin }
            .map { entry ->
                val (origin, itemList) = entry
                val sectionGamePackage = gamePackageManager.gamePackage(origin)
                val hiddenTitlesCount = hiddenCounts[origin]
                // With 2 hidden titles, a HiddenTitlesItem with count 2 is appended after the
                // visible items. With 0, or no entry for the origin, the list is left as it is.
                val hiddenTitlesItemList = if (hiddenTitlesCount == null) itemList else {
                    if (hiddenTitlesCount != 0) {
                        itemList + HiddenTitlesItem(
                            origin = origin,
                            hiddenTitlesCount = hiddenTitlesCount
                        )
                    } else itemList
                }
                // Without a game filter every game gets its own expandable section
                if (gamePackage == null) {
                    createExpandableListSection(
                        sectionGamePackage,
                        entry,
                        countsPerOrigin,
                        hiddenTitlesItemList,
                        output
                    )
                } else {
                    createNormalListSection(
                        entry,
                        countsPerOrigin,
                        hiddenTitlesItemList,
                        output
                    )
                }
            }.toMutableList<SectionItemList.Section>()

        val sectionItemList = SectionItemList(
            sections = items
        )
        // When the sectioned list is empty, the empty-state headline and subline are sent instead.
        if (sectionItemList.isEmpty()) {
            val emptyState = EmptyState(
                image = UrlImage(EloEmptyStateUris.empty),
                text = context.getString(R.string.user_profile_titles_empty_state_headline),
                secondaryText = context.getString(R.string.user_profile_titles_empty_state_subline)
            )
            output.trySend(UserProfileTitlesAction.ContentLoaded(
                itemList = emptyState.itemList
            ))
        } else {
            output.trySend(UserProfileTitlesAction.ContentLoaded(
                itemList = sectionItemList
            ))
        }
    }

    private fun createAchievementItem(
        achievement: Achievement?,
        meta: AchievementMeta,
        numberFormat: NumberFormat,
        titleId: String?,
        defaultEquipment: AchievementItem.DefaultEquipment,
        output: SendChannel<Any>
    ): AchievementItem {
        // Only the achievement whose id equals the user's premium title id starts out marked as
        // equipped.
        return AchievementItem.create(
            achievement = achievement,
            meta = meta,
            equipment = defaultEquipment.let { equipment ->
                if (achievement == null || titleId != achievement.id) equipment
                else equipment.copy(isEquipped = true)
            },
            numberFormat = numberFormat
        ) { item, action ->
            when (action) {
                // Item taps go back into the channel as actions, so onAction handles them together
                // with the current state.
                AchievementItem.Action.CLICK -> {
                    output.trySend(UserProfileTitlesAction.SwitchExpandedItem(item))
                }
                AchievementItem.Action.EQUIP -> {
                    output.trySend(UserProfileTitlesAction.EquipTitle(item))
                }
                else -> Unit
            }
        }
    }

    /**
     * Used only with a game filter. It has a fixed headline, no image and a "more" link that opens
     * this screen with only the userId, which gives the unfiltered list.
     */
    private fun createNormalListSection(
        section: Map.Entry<String, List<AchievementItem>>,
        countsPerOrigin: Map<String, Pair<Int, Int>>,
        items: List<Item>,
        output: SendChannel<Any>,
    ): SectionItemList.Section {
        val headlineText = context.getString(R.string.user_profile_titles_section_headline_titles)
        // An origin without counts shows 0 of 0.
        val (achievedCount, totalCount) = countsPerOrigin[section.key] ?: (0 to 0)
        val subtext = context.getString(R.string.user_profile_titles_section_subline, achievedCount, totalCount)
        return ListSection(
            sectionId = section.key,
            position = ListHeader(
                key = section.key.itemKey<ListHeader>(),
                headlineText = headlineText,
                subtext = subtext,
                image = null,
                clickText = context.getString(R.string.button_label_more),
                clickCallback = {
                    navigator.navigate(
                        ScreenName.UserProfileTitles,
                        UserProfileTitlesArgs(userId = userId)
                    )
                }
            ),
            items = items
        )
    }

    /**
     * Used without a game filter. The headline falls back to the origin key when no game package
     * is found.
     */
    private fun createExpandableListSection(
        gamePackage: GamePackage?,
        section: Map.Entry<String, List<AchievementItem>>,
        countsPerOrigin: Map<String, Pair<Int, Int>>,
        items: List<Item>,
        output: SendChannel<Any>,
    ): ExpandableListSection {
        val headlineText = gamePackage?.name ?: section.key
        val (achievedCount, totalCount) = countsPerOrigin[section.key] ?: (0 to 0)
        val subtext = context.getString(R.string.user_profile_titles_section_subline, achievedCount, totalCount)
        // Header taps and icon taps both send the same toggle action. Each section starts
        // collapsed with the expand-more icon, which itemCallback later switches.
        return ExpandableListSection(
            sectionId = section.key,
            position = ListHeader(
                key = section.key.itemKey<ListHeader>(),
                headlineText = headlineText,
                subtext = subtext,
                image = gamePackage?.iconUrl,
                clickIcon = ActionIcon.EXPAND_MORE,
                iconCallback = { output.trySend(UserProfileTitlesAction.SwitchExpandedSection(section.key)) },
                clickCallback = { output.trySend(UserProfileTitlesAction.SwitchExpandedSection(section.key)) }
            ),
            items = items,
            isExpanded = false
        )
    }
}
