/*
 * Builds the ordered list of lanes for the games screen from either an onboarding or a loaded
 * games state. Both builders make every lane first, then add the ones that exist in a fixed
 * display order. They finish with a slot that invites the user to set another bookmark, or with a
 * premium lane. During onboarding, the current stage decides which bookmark slot is offered and
 * whether a locked lane appears.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.LockedLaneTaskType
import com.obledex.app.screens.games.model.OnboardingStage

fun GamesState.Onboarding.createLanes(): List<LaneItem> {
    // The Start stage shows no lanes at all.
    if (onboardingStage == OnboardingStage.Start) return emptyList()

    return buildList(capacity = 10) {
        // One ArrayList copy is shared by every create call below, so any change one factory makes
        // to it is seen by the ones after it; that is why creation order differs from display
        // order.
        val matches = ArrayList(poolMatches.orEmpty())

        val newbieGotwLane = LaneItem.Friends.create(this@createLanes, matches)
        val gotwLane = LaneItem.GameOfTheWeek.create(this@createLanes, matches)
        val bookmarkLanes = actorBookmarks.mapIndexed { index, bookmark ->
            LaneItem.GameBookmark.create(
                index = index,
                bookmark = bookmark,
                data = this@createLanes,
                poolMatches = matches
            )
        }
        val newbiePoolLane = LaneItem.NewbiePool.create(this@createLanes, matches)
        val ratedPoolLane = LaneItem.Pool.create(this@createLanes, matches)

        // Display order is rated pool, newbie pool, game of the week, friends, then bookmarks; a
        // factory that returns null adds no lane.
        if (ratedPoolLane != null) add(ratedPoolLane)
        if (newbiePoolLane != null) add(newbiePoolLane)
        if (gotwLane != null) add(gotwLane)
        if (newbieGotwLane != null) add(newbieGotwLane)
        addAll(bookmarkLanes)

        // Each early stage offers a fixed slot: SetFirstBookmark offers slot 0, SetSecondBookmark
        // and FirstRandomMatch offer slot 1, and ThirdBookmarkIntroduction offers slot 2.
        if (onboardingStage == OnboardingStage.SetFirstBookmark) {
            add(LaneItem.SetBookmark(index = 0))
        } else if (onboardingStage == OnboardingStage.SetSecondBookmark || onboardingStage == OnboardingStage.FirstRandomMatch) {
            add(LaneItem.SetBookmark(index = 1))
        } else if (onboardingStage is OnboardingStage.ThirdBookmarkIntroduction) {
            add(LaneItem.SetBookmark(index = 2))
        } else {
            // After those stages, a premium user with 4 bookmarks gets SetBookmark(4), since the
            // limit is 5; a non-premium user with exactly 3 gets the Premium lane; a non-premium
            // user with fewer than 3 gets neither.
            val bookmarks = actorUser.gameBookmarks?.size ?: 0
            val maxBookmarks = if (actorUser.premium) 5 else 3

            if (actorUser.premium && bookmarks < maxBookmarks) {
                add(LaneItem.SetBookmark(index = bookmarks))
            } else if (!actorUser.premium && bookmarks == maxBookmarks) {
                add(LaneItem.Premium)
            }
        }

        // A null stage, or any task type other than UnlockThirdBookmark, adds no locked lane.
        onboardingStage?.taskType?.let {
            if (it is LockedLaneTaskType.UnlockThirdBookmark) {
                add(LaneItem.Locked(it))
            }
        }
    }
}

fun GamesState.Loaded.createLanes(): List<LaneItem> {
    return buildList(capacity = 10) {
        val matches = ArrayList(poolMatches.orEmpty())

        val gotwLane = LaneItem.GameOfTheWeek.create(this@createLanes, matches)
        val bookmarkLanes = actorBookmarks.mapIndexed { index, gotw ->
            LaneItem.GameBookmark.create(
                index = index,
                bookmarkedAt = gotw,
                state = this@createLanes,
                matches = matches
            )
        }
        val newbiePoolLane = LaneItem.NewbiePool.create(this@createLanes, matches)
        val ratedPoolLane = LaneItem.Pool.create(this@createLanes, matches)

        add(ratedPoolLane)

        if (newbiePoolLane != null) add(newbiePoolLane)
        if (gotwLane != null) add(gotwLane)
        addAll(bookmarkLanes)

        // The invitation-bonus locked lane appears only when create returns a task for this user.
        val invitationBonus = LockedLaneTaskType.UnlockInvitationBonus.create(actorUser)
        if (invitationBonus != null) {
            add(LaneItem.Locked(invitationBonus))
        }

        val bookmarks = actorUser.gameBookmarks?.size ?: 0
        val maxBookmarks = actorUser.maxBookmarkCount

        // Unlike onboarding, non-premium users below the limit also get a slot, so 2 of 3 gives
        // SetBookmark(2); a premium user at the limit gets nothing.
        if (bookmarks < maxBookmarks) {
            add(LaneItem.SetBookmark(index = bookmarks))
        } else if (!actorUser.premium && bookmarks == maxBookmarks) {
            add(LaneItem.Premium)
        }
    }
}
