/*
 * Holds the games screen's state: either `Loading`, with no data, or one of the two `LanesData`
 * variants, `Loaded` and `Onboarding`, which carry the same fields. Callers change a lanes state
 * through `update`, which copies the current variant, so the state never switches kind by
 * accident. Each variant rebuilds `friendUserIds` from `friends` whenever it is constructed,
 * including by `copy`, so the set always follows the list. `Bookmark` turns its next exchange date
 * and cooldown into a progress fraction, read against `EloClock`.
 */
package com.obledex.app.screens.games.bloc

import androidx.core.math.MathUtils
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.screens.games.model.GameOfTheWeek
import com.obledex.app.screens.games.model.OnboardingStage
import com.obledex.app.screens.games.model.PoolMatchItem
import java.util.Date
import kotlin.time.Duration
import kotlin.time.DurationUnit

sealed class GamesState {

    /**
     * Pairs a game package with matches for that package; `gameId` reads the package's id on each
     * access rather than storing it separately.
     */
    data class ActorPoolMatches(
        val gamePackage: GamePackage,
        val matches: List<Match>,
    ) {
        val gameId: String
            get() = gamePackage.id
    }

    /**
     * Every counter defaults to zero or an empty map, so a fresh state can be built without any
     * counts loaded yet.
     */
    data class Counters(
        val onlineCount: Int = 0,
        val activeMatchCount: Map<String, Int> = emptyMap(),
        val actorMatchCount: Map<String, Int> = emptyMap(),
    )

    /**
     * The constructor is private, so no code outside `Bookmark` can create one through it.
     */
    data class Bookmark private constructor(
        val gamePackage: GamePackage,
        val type: GameBookmarkType,
        val creationDate: Date,
        val nextExchangeDate: Date?,
        val cooldownInterval: Duration,
    ) {

        /**
         * Returns the share of the cooldown still left before `nextExchangeDate`, clamped to 0..1.
         * For example, a 60-minute cooldown with the exchange 15 minutes after `now` gives 900000
         * / 3600000 = 0.25. A date already past gives a negative ratio, which clamps to 0. More
         * time left than one interval clamps to 1. A null date returns 1 straight away.
         */
        fun exchangeProgress(now: Long = EloClock.currentTimeMillis()): Float {
            val nextExchangeDate = this.nextExchangeDate ?: return 1f
            val remainingMs = nextExchangeDate.time - now
            return MathUtils.clamp(remainingMs.toFloat() / cooldownInterval.toDouble(DurationUnit.MILLISECONDS).toFloat(), 0f, 1f)
        }
    }

    object Loading : GamesState()

    /**
     * Declares the fields shared by both variants, so code that reads them can take either variant
     * without checking which one it has.
     */
    sealed class LanesData : GamesState() {

        abstract val actorUser: User
        abstract val actorTickets: Int?
        abstract val actorTitle: Title?
        abstract val actorBookmarks: List<Bookmark>
        abstract val actorPoolMatches: List<ActorPoolMatches>
        abstract val groups: Map<Group.Key, Group>
        abstract val friends: List<User>
        /**
         * This is not a parameter of `update`. Each variant derives it from `friends` at
         * construction time.
         */
        abstract val friendUserIds: Set<String>
        abstract val onlineStatus: Map<String, OnlineStatus>
        abstract val gameOfTheWeek: GameOfTheWeek?
        abstract val activeMatches: List<Match>
        abstract val poolMatches: List<PoolMatchItem>?
        abstract val randomFriendPoolMatch: PoolMatchItem?
        abstract val counters: Counters

        /**
         * Each parameter defaults to the current value, so callers name only the fields they
         * change. Both overrides use their own `copy`, so the result keeps the caller's concrete
         * class and any fields that exist only in that class.
         */
        abstract fun update(
            actorUser: User = this.actorUser,
            actorTickets: Int? = this.actorTickets,
            actorTitle: Title? = this.actorTitle,
            actorBookmarks: List<Bookmark> = this.actorBookmarks,
            actorPoolMatches: List<ActorPoolMatches> = this.actorPoolMatches,
            groups: Map<Group.Key, Group> = this.groups,
            friends: List<User> = this.friends,
            gameOfTheWeek: GameOfTheWeek? = this.gameOfTheWeek,
            activeMatches: List<Match> = this.activeMatches,
            poolMatches: List<PoolMatchItem>? = this.poolMatches,
            randomFriendPoolMatch: PoolMatchItem? = this.randomFriendPoolMatch,
            counters: Counters = this.counters,
            onlineStatus: Map<String, OnlineStatus> = this.onlineStatus,
        ): LanesData
    }

    /**
     * The constructor is internal, so only code in the same module can build this state directly.
     */
    data class Loaded internal constructor(
        override val actorUser: User,
        override val actorTickets: Int?,
        override val actorTitle: Title?,
        override val actorBookmarks: List<Bookmark> = emptyList(),
        override val actorPoolMatches: List<ActorPoolMatches> = emptyList(),
        override val groups: Map<Group.Key, Group> = emptyMap(),
        override val friends: List<User> = emptyList(),
        override val gameOfTheWeek: GameOfTheWeek? = null,
        override val activeMatches: List<Match> = emptyList(),
        override val poolMatches: List<PoolMatchItem>? = null,
        override val randomFriendPoolMatch: PoolMatchItem? = null,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val counters: Counters = Counters(),
    ) : LanesData() {

        companion object

        override val friendUserIds: HashSet<String>

        /**
         * `copy` goes through the primary constructor, so this block runs again for every updated
         * state and the id set matches the new `friends` list. A user id that appears twice in
         * `friends` is stored once.
         */
        init {
            val ids = HashSet<String>()
            for (user in friends) {
                ids.add(user.userId)
            }
            friendUserIds = ids
        }

        override fun update(
            actorUser: User,
            actorTickets: Int?,
            actorTitle: Title?,
            actorBookmarks: List<Bookmark>,
            actorPoolMatches: List<ActorPoolMatches>,
            groups: Map<Group.Key, Group>,
            friends: List<User>,
            gameOfTheWeek: GameOfTheWeek?,
            activeMatches: List<Match>,
            poolMatches: List<PoolMatchItem>?,
            randomFriendPoolMatch: PoolMatchItem?,
            counters: Counters,
            onlineStatus: Map<String, OnlineStatus>,
        ): LanesData {
            // Passes every argument through explicitly, so a value left at its default in `update`
            // keeps the current field.
            return copy(
                actorUser = actorUser,
                actorTickets = actorTickets,
                actorTitle = actorTitle,
                actorBookmarks = actorBookmarks,
                actorPoolMatches = actorPoolMatches,
                groups = groups,
                friends = friends,
                gameOfTheWeek = gameOfTheWeek,
                activeMatches = activeMatches,
                poolMatches = poolMatches,
                randomFriendPoolMatch = randomFriendPoolMatch,
                onlineStatus = onlineStatus,
                counters = counters,
            )
        }
    }

    /**
     * Carries the same lanes data as `Loaded`, plus an optional onboarding stage that defaults to
     * null.
     */
    data class Onboarding internal constructor(
        val onboardingStage: OnboardingStage? = null,
        override val actorUser: User,
        override val actorTickets: Int?,
        override val actorTitle: Title?,
        override val actorBookmarks: List<Bookmark> = emptyList(),
        override val actorPoolMatches: List<ActorPoolMatches> = emptyList(),
        override val groups: Map<Group.Key, Group> = emptyMap(),
        override val friends: List<User> = emptyList(),
        override val gameOfTheWeek: GameOfTheWeek? = null,
        override val activeMatches: List<Match> = emptyList(),
        override val poolMatches: List<PoolMatchItem>? = null,
        override val randomFriendPoolMatch: PoolMatchItem? = null,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val counters: Counters = Counters(),
    ) : LanesData() {

        companion object

        override val friendUserIds: HashSet<String>

        init {
            val ids = HashSet<String>()
            for (user in friends) {
                ids.add(user.userId)
            }
            friendUserIds = ids
        }

        /**
         * `onboardingStage` is not among these parameters, so updates made through `LanesData`
         * leave the stage unchanged.
         */
        override fun update(
            actorUser: User,
            actorTickets: Int?,
            actorTitle: Title?,
            actorBookmarks: List<Bookmark>,
            actorPoolMatches: List<ActorPoolMatches>,
            groups: Map<Group.Key, Group>,
            friends: List<User>,
            gameOfTheWeek: GameOfTheWeek?,
            activeMatches: List<Match>,
            poolMatches: List<PoolMatchItem>?,
            randomFriendPoolMatch: PoolMatchItem?,
            counters: Counters,
            onlineStatus: Map<String, OnlineStatus>,
        ): LanesData {
            // Fields not named here, namely `onboardingStage`, are carried over from the current
            // instance by `copy`.
            return copy(
                actorUser = actorUser,
                actorTickets = actorTickets,
                actorTitle = actorTitle,
                actorBookmarks = actorBookmarks,
                actorPoolMatches = actorPoolMatches,
                groups = groups,
                friends = friends,
                gameOfTheWeek = gameOfTheWeek,
                activeMatches = activeMatches,
                poolMatches = poolMatches,
                randomFriendPoolMatch = randomFriendPoolMatch,
                onlineStatus = onlineStatus,
                counters = counters,
            )
        }
    }

    /**
     * Data classes generate their own `toString` even when a supertype has an open one. This
     * override therefore applies to `Loading`, which prints as its simple class name, while
     * `Loaded` and `Onboarding` use their generated versions.
     */
    override fun toString(): String = javaClass.simpleName
}
