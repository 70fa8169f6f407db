package com.obledex.app.advertisement.domain

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.user.User
import java.util.Date

/*
 * Events which can happen in the advertisement cycle.
 */
sealed class AdvertisementEvent {
    // ================================================================================
    //  User related events
    // --------------------------------------------------------------------------------
    /** The calculation should be triggered by hand. */
    object Trigger : AdvertisementEvent()

    /** Reward from rewarded video received. */
    object RewardedVideoWatched : AdvertisementEvent()

    /** Checks if the ad counting must be reset. */
    object CheckDayChanged : AdvertisementEvent()

    // ================================================================================
    //  Events from the game data
    // --------------------------------------------------------------------------------
    /** Reset event from the beginning. */
    object Reset : AdvertisementEvent()

    /** Need to stop all activities. */
    object Terminate : AdvertisementEvent()

    /** The top card now is another match. Maybe new match. Need to check if it has
     * been already considered. */
    data class TopCardMatchChanged(val topCardMatch: TopCardMatch?) : AdvertisementEvent()

    /** User changed. */
    data class ActorChanged(val actor: User) : AdvertisementEvent()

    /** Send when the next day begins. */
    object DayChanged : AdvertisementEvent()

    /** user is AdFree until this timestamp. */
    data class AdFreeUntil(val date: Date) : AdvertisementEvent()

    /** Send when accounting is updated outside the original events. */
    data class Account(val nextState: CardAccountingState) : AdvertisementEvent()

    // ================================================================================
    //  Events from the game database
    // --------------------------------------------------------------------------------
    /** Received an update on a single match. */
    data class MatchUpdated(
        val match: Match,
        val waitingForBackendMove: Boolean = false
    ) : AdvertisementEvent()

    /** Update on game list. */
    data class MatchesUpdated(val matchIds: Set<String>) : AdvertisementEvent()
}
