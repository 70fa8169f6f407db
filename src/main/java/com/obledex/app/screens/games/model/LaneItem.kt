/*
 * Defines the row types of a games lane list as a sealed family of list items. Each row has a key
 * that stays stable while its content changes, and its own content check so a list differ can tell
 * whether a row needs redrawing. Content checks compare match lists by reference, so a new list
 * instance counts as changed even when it holds the same elements. Counts, flags and dates are
 * compared by value. Several companions are Koin components, and some of them resolve managers.
 */
package com.obledex.app.screens.games.model

import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GameJson
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.screens.games.bloc.GamesState
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import java.util.Date

sealed class LaneItem : Item {
    /**
     * Only delegates to Item's default check. SetBookmark and Premium rely on it because they do
     * not override it.
     */
    override fun isContentTheSame(item: Item): Boolean {
        return super.isContentTheSame(item)
    }

    data class SetBookmark(val index: Int) : LaneItem() {
        /**
         * The key depends only on the index, so a bookmark row keeps its identity at a given
         * position while its content changes.
         */
        override val id: ItemKey = itemKey("lane_item_set_bookmark[$index]")
    }

    data class GameBookmark(
        val index: Int,
        val bookmark: GamesState.Bookmark,
        val matches: List<Item> = emptyList(),
        val activeMatchCount: Int = 0,
        val actorMatchCount: Int = 0,
        val canBeExchanged: Boolean = false
    ) : LaneItem() {
        override val id: ItemKey = itemKey("lane_item_game_bookmark[$index]")

        val gamePackage: GamePackage
            get() = bookmark.gamePackage

        // Match lists are compared by reference, not by content
        override fun isContentTheSame(other: Item): Boolean {
            // The index is not compared here because it is already part of the key.
            if (other !is GameBookmark) return false

            return other.matches === matches
                    && other.activeMatchCount == activeMatchCount
                    && other.bookmark == bookmark
                    && other.actorMatchCount == actorMatchCount
                    && other.canBeExchanged == canBeExchanged
        }

        companion object : KoinComponent
    }

    /**
     * ticketCount has no default, so every caller must pass it explicitly, even when it is null.
     */
    data class Pool(
        val matches: List<Item> = emptyList(),
        val onlineCount: Int = 0,
        val ticketCount: Int?
    ) : LaneItem() {
        override val id: ItemKey = itemKey("lane_item_pool")
        companion object : KoinComponent {
            // Resolved lazily through Koin on first access, unlike the Friends companion, which
            // resolves its managers eagerly.
            val gamePackageManager: GamePackageManager by inject()
        }
        override fun isContentTheSame(other: Item): Boolean {
            if (other !is Pool) return false
            return other.matches === matches && other.onlineCount == onlineCount && other.ticketCount == ticketCount
        }
    }

    data class Friends(
        val friends: List<User> = emptyList(),
        val matches: List<Item> = emptyList(),
        val onlineCount: Int = 0
    ) : LaneItem() {
        override val id: ItemKey = itemKey("lane_item_friends")
        companion object : KoinComponent {
            // get() runs as soon as the companion is initialized, so Koin must already be started
            // before Friends.Companion is first touched, or resolution fails.
            val groupManager: GroupManager = get()
            val gamePackageManager: GamePackageManager = get()
            val achievementManager: AchievementManager = get()
            val scoringManager: ScoringManager = get()
        }
        override fun isContentTheSame(other: Item): Boolean {
            if (other !is Friends) return false
            // The friends list is also compared by reference, so an equal list in a new instance
            // still counts as a change.
            return other.matches === matches && other.friends === friends && other.onlineCount == onlineCount
        }
    }

    data class GameOfTheWeek(
        val challengeId: String?,
        val gamePackage: GamePackage,
        val gameJson: GameJson,
        val endDate: Date,
        val matches: List<Item> = emptyList(),
        val actorMatchCount: Int,
        val actorVoted: Boolean,
    ) : LaneItem() {
        override val id: ItemKey = itemKey("lane_item_game_of_the_week")

        override fun isContentTheSame(other: Item): Boolean {
            if (other !is GameOfTheWeek) return false
            // Only the package id is compared, so changes to other GamePackage fields or to
            // gameJson alone are not seen as a content change.
            return other.challengeId == challengeId
                    && other.matches === matches
                    && other.gamePackage.id == gamePackage.id
                    && other.endDate == endDate
                    && other.actorMatchCount == actorMatchCount
                    && other.actorVoted == actorVoted
        }

        companion object : KoinComponent
    }

    data class NewbiePool(
        val matches: List<Item> = emptyList()
    ) : LaneItem() {
        override val id: ItemKey = itemKey("lane_item_newbie_pool")
        override fun isContentTheSame(other: Item): Boolean {
            if (other !is NewbiePool) return false
            return other.matches === matches
        }

        companion object : KoinComponent
    }

    /**
     * A singleton row whose key never changes and which uses the default content check.
     */
    object Premium : LaneItem() {
        override val id: ItemKey = itemKey("lane_item_premium")
    }

    data class Locked(
        val taskType: LockedLaneTaskType<*>
    ) : LaneItem() {
        /**
         * The key embeds taskType's string form, so that string decides whether two locked rows
         * are the same row.
         */
        override val id: ItemKey = itemKey("locked_lane[$taskType]")

        val progress: List<Any>
            get() = taskType.progress
        val isCompleted: Boolean
            get() = progress.size >= taskType.maxCount

        override fun isContentTheSame(other: Item): Boolean {
            if (other !is Locked) return false
            // Only progress is compared, using list equality, so taskType differences matter only
            // through the key.
            return other.progress == progress
        }
    }
}
