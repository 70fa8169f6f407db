/*
 * Builds the games screen's lane models from either loaded or onboarding state, one create
 * overload per state plus a createItems helper for each lane type. The Loaded overloads build a
 * lane directly, or return null only when its data is missing. The Onboarding overloads first
 * check the lane lock: a locked lane becomes a Locked placeholder only when the current onboarding
 * task unlocks that lane, an unlocked lane is built normally, and any other case yields null.
 * Every lane draws its items from the same shared poolMatches list, filtered per lane and ordered
 * by defaultPoolMatchComparator, whose second key, Long.MAX_VALUE minus poolDate, ranks a date of
 * 2000 ahead of 1000.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.utils.takeAll
import com.obledex.app.screens.games.model.ActorPoolMatchesItem
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.LockedLaneTaskType
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.model.isLaneLocked

// Online opponents first, then the most recently pooled matches.
private val defaultPoolMatchComparator: Comparator<PoolMatchItem> =
    compareBy<PoolMatchItem> { match ->
        if (match.opponentIsOnline) 0 else 1
    }.thenBy { match ->
        Long.MAX_VALUE - match.poolDate.time
    }

/**
 * freePoolJoinsCount is null for premium actors and the actor's ticket count otherwise.
 */
fun LaneItem.Pool.Companion.create(data: GamesState.Loaded, poolMatches: List<PoolMatchItem>): LaneItem.Pool =
    LaneItem.Pool(
        items = createItems(data, poolMatches),
        activeUserCount = data.counters.onlineCount,
        freePoolJoinsCount = data.actorTickets.takeIf { !data.actorUser.premium },
    )

fun LaneItem.Pool.Companion.create(data: GamesState.Onboarding, poolMatches: List<PoolMatchItem>): LaneItem? {
    val taskType = data.onboardingStage?.taskType
    // A locked lane with any task other than UnlockPremium gives null, so the lane is hidden
    // rather than shown as a placeholder.
    val lane = when {
        isLaneLocked(data.actorUser, UnlockedLane.Pool) && taskType is LockedLaneTaskType.UnlockPremium ->
            LaneItem.Locked(taskType)

        !isLaneLocked(data.actorUser, UnlockedLane.Pool) ->
            LaneItem.Pool(
                items = createItems(data, poolMatches),
                activeUserCount = data.counters.onlineCount,
                freePoolJoinsCount = data.actorTickets.takeIf { !data.actorUser.premium },
            )

        else -> null
    }
    return lane
}

/**
 * The actor's grouped matches, one ActorPoolMatchesItem per remaining package, come before the
 * sorted pool matches; only the actor's groups are filtered, and poolMatches is added in full.
 */
fun LaneItem.Pool.Companion.createItems(
    data: GamesState.LanesData,
    poolMatches: List<PoolMatchItem>,
): List<Item> {
    // Games shown in their own lanes (bookmarks, game of the week) are left out of the actor's pool matches.
    val filteredBookmarkIds = (data.actorUser.gameBookmarks?.map { it.packageId }?.toMutableSet() ?: mutableSetOf()).also {
        // The game of the week is excluded only while its lane is unlocked, so with the lane
        // locked its matches stay in this pool lane.
        if (isLaneUnlocked(data.actorUser, UnlockedLane.GameOfTheWeek)) {
            data.gameOfTheWeek?.let { gameOfTheWeek -> it.add(gameOfTheWeek.gameId) }
        }
    }
    // The cast makes the mapped list a List<Item>, so the sorted PoolMatchItem list can be
    // appended to it.
    return data.actorPoolMatches
        .filterNot { filteredBookmarkIds.contains(it.gameId) }
        .map { ActorPoolMatchesItem(it.gamePackage, data.actorUser, data.actorTitle, it.matches) as Item } +
        poolMatches.sortedWith(defaultPoolMatchComparator)
}

/**
 * Returns null when there is no game of the week; participantsCount falls back to 0 when the
 * counters have no entry for its gameId.
 */
fun LaneItem.GameOfTheWeek.Companion.create(data: GamesState.Loaded, poolMatches: List<PoolMatchItem>): LaneItem.GameOfTheWeek? {
    val gameOfTheWeek = data.gameOfTheWeek ?: return null
    return LaneItem.GameOfTheWeek(
        challengeId = gameOfTheWeek.challengeId,
        gamePackage = gameOfTheWeek.gamePackage,
        gameJson = gameOfTheWeek.gameJson,
        endDate = gameOfTheWeek.endDate,
        items = createItems(gameOfTheWeek.gamePackage, data, poolMatches),
        participantsCount = data.counters.actorMatchCount[gameOfTheWeek.gameId] ?: 0,
        isActorVoted = gameOfTheWeek.actorVoted,
    )
}

fun LaneItem.GameOfTheWeek.Companion.create(data: GamesState.Onboarding, poolMatches: List<PoolMatchItem>): LaneItem? {
    val taskType = data.onboardingStage?.taskType
    val gameOfTheWeek = data.gameOfTheWeek
    // An unlocked lane still yields null when gameOfTheWeek is missing, the same as a locked lane
    // whose task unlocks something else.
    val lane = when {
        isLaneLocked(data.actorUser, UnlockedLane.GameOfTheWeek) && taskType is LockedLaneTaskType.UnlockGameOfTheWeek ->
            LaneItem.Locked(taskType)

        !isLaneLocked(data.actorUser, UnlockedLane.GameOfTheWeek) && gameOfTheWeek != null ->
            LaneItem.GameOfTheWeek(
                challengeId = gameOfTheWeek.challengeId,
                gamePackage = gameOfTheWeek.gamePackage,
                gameJson = gameOfTheWeek.gameJson,
                endDate = gameOfTheWeek.endDate,
                items = createItems(gameOfTheWeek.gamePackage, data, poolMatches),
                participantsCount = data.counters.actorMatchCount[gameOfTheWeek.gameId] ?: 0,
                isActorVoted = gameOfTheWeek.actorVoted,
            )

        else -> null
    }
    return lane
}

fun LaneItem.GameOfTheWeek.Companion.createItems(
    gamePackage: GamePackage,
    data: GamesState.LanesData,
    poolMatches: List<PoolMatchItem>,
): List<Item> {
    // The game of the week lane shows exactly the items a bookmark lane for the same package would
    // show.
    return LaneItem.GameBookmark.createItems(gamePackage, data, poolMatches)
}

fun LaneItem.Friends.Companion.create(data: GamesState.Loaded, poolMatches: List<PoolMatchItem>): LaneItem {
    // Sorting on a Boolean puts false before true, so friends with a non-default avatar come
    // first; the sort is stable, so the incoming order holds within each group.
    val friends = data.friends
        .sortedWith(
            compareBy<User> { user -> DefaultAvatarUrls.isDefaultAvatarUrl(user.avatarURL) },
        )
    val items = createItems(data, poolMatches)
    // Only friends present in onlineStatus with an Online value are counted, so friends with no
    // entry add nothing.
    val activeUserCount = data.onlineStatus.entries.count {
        it.value is OnlineStatus.Online && it.key in data.friendUserIds
    }
    return LaneItem.Friends(friends, items, activeUserCount)
}

fun LaneItem.Friends.Companion.create(data: GamesState.Onboarding, poolMatches: List<PoolMatchItem>): LaneItem? {
    val taskType = data.onboardingStage?.taskType
    // Same three-way choice as the other onboarding lanes; the unlocked branch repeats the Loaded
    // overload's sorting and counting.
    val lane = when {
        isLaneLocked(data.actorUser, UnlockedLane.Friends) && taskType is LockedLaneTaskType.UnlockFriends ->
            LaneItem.Locked(taskType)

        !isLaneLocked(data.actorUser, UnlockedLane.Friends) -> {
            val friends = data.friends
                .sortedWith(
                    compareBy<User> { user ->
                        DefaultAvatarUrls.isDefaultAvatarUrl(user.avatarURL)
                    },
                )
            val items = createItems(data, poolMatches)
            val activeUserCount = data.onlineStatus.entries.count {
                it.value is OnlineStatus.Online && it.key in data.friendUserIds
            }
            LaneItem.Friends(friends, items, activeUserCount)
        }

        else -> null
    }
    return lane
}

/**
 * takeIf turns an empty match list into null so the elvis fallback runs; if randomFriendPoolMatch
 * is also null, the result is an empty list.
 */
fun LaneItem.Friends.Companion.createItems(
    data: GamesState.LanesData,
    poolMatches: List<PoolMatchItem>,
): List<Item> {
    // Falls back to a random friend's pool match when no friend has one in the pool.
    val items = poolMatches
        .takeAll { data.friendUserIds.contains(it.creatorId) }
        .takeIf { it.isNotEmpty() }
        ?.sortedWith(defaultPoolMatchComparator)
        ?: listOfNotNull(data.randomFriendPoolMatch)
    return items
}

/**
 * In loaded state isSubscriber is always true.
 */
fun LaneItem.GameBookmark.Companion.create(index: Int, bookmark: GamesState.Bookmark, data: GamesState.Loaded, poolMatches: List<PoolMatchItem>): LaneItem =
    LaneItem.GameBookmark(
        index = index,
        bookmark = bookmark,
        items = createItems(bookmark.gamePackage, data, poolMatches),
        activeMatchesCount = data.counters.activeMatchCount[bookmark.gamePackage.id] ?: 0,
        matchesCount = data.counters.actorMatchCount[bookmark.gamePackage.id] ?: 0,
        isSubscriber = true,
    )

/**
 * In onboarding isSubscriber is true only with three or more actor bookmarks, so two bookmarks
 * give false.
 */
fun LaneItem.GameBookmark.Companion.create(index: Int, bookmark: GamesState.Bookmark, data: GamesState.Onboarding, poolMatches: List<PoolMatchItem>): LaneItem =
    LaneItem.GameBookmark(
        index = index,
        bookmark = bookmark,
        items = createItems(bookmark.gamePackage, data, poolMatches),
        activeMatchesCount = data.counters.activeMatchCount[bookmark.gamePackage.id] ?: 0,
        matchesCount = data.counters.actorMatchCount[bookmark.gamePackage.id] ?: 0,
        isSubscriber = data.actorBookmarks.size >= 3,
    )

fun LaneItem.GameBookmark.Companion.createItems(
    gamePackage: GamePackage,
    data: GamesState.LanesData,
    poolMatches: List<PoolMatchItem>,
): List<Item> {
    val gameId = gamePackage.id
    val actorId = data.actorUser.userId
    // Despite the name, this holds every pool match for this game, whoever created it.
    val actorMatches = poolMatches.takeAll { it.gameId == gameId }
    // The actor's own open pool matches for this game, newest first.
    val actorPoolMatches = data.activeMatches
        .filter { match -> match.creatorId == actorId && match.poolMatch && match.gameId == gameId }
        .filter { match -> match.firstOpponent(actorId)?.type == PlayerType.Random }
        .sortedByDescending { match -> match.creationDate.time }
        .takeIf { it.isNotEmpty() }
        ?.let { ActorPoolMatchesItem(gamePackage, data.actorUser, data.actorTitle, it) }
        ?.let(::listOf)
        ?: emptyList()
    // The result holds at most one grouped item for the actor, followed by other users' matches;
    // entries in poolMatches created by the actor are dropped, so they appear only through the
    // grouped item built from activeMatches.
    return actorPoolMatches +
        actorMatches
            .filter { it.creatorId != actorId }
            .sortedWith(defaultPoolMatchComparator)
}

/**
 * Yields null for premium actors or when no pool match qualifies; the lane object is built first
 * and then discarded in those cases.
 */
fun LaneItem.NewbiePool.Companion.create(data: GamesState.Loaded, poolMatches: List<PoolMatchItem>): LaneItem? =
    LaneItem.NewbiePool(createItems(data, poolMatches))
        .takeIf { !data.actorUser.premium }
        ?.takeIf { it.items.isNotEmpty() }

fun LaneItem.NewbiePool.Companion.create(data: GamesState.Onboarding, poolMatches: List<PoolMatchItem>): LaneItem? {
    // Premium actors never get this lane, not even as a Locked placeholder.
    if (data.actorUser.premium) return null

    val taskType = data.onboardingStage?.taskType
    val lane = when {
        isLaneLocked(data.actorUser, UnlockedLane.NewbiePool) && taskType is LockedLaneTaskType.UnlockNewbiePool ->
            LaneItem.Locked(taskType)

        // An unlocked lane with no qualifying matches still yields null instead of an empty lane.
        !isLaneLocked(data.actorUser, UnlockedLane.NewbiePool) ->
            createItems(data, poolMatches)
                .takeIf { it.isNotEmpty() }
                ?.let { LaneItem.NewbiePool(it) }

        else -> null
    }
    return lane
}

// Pool matches created by users at most at newbie level; an unknown level counts as above it.
fun LaneItem.NewbiePool.Companion.createItems(data: GamesState.LanesData, poolMatches: List<PoolMatchItem>): List<Item> =
    poolMatches
        .takeAll { (it.creatorUser.experienceLevel?.priority ?: Int.MAX_VALUE) <= UserExperienceLevel.Newbie.priority }
        .sortedWith(defaultPoolMatchComparator)
