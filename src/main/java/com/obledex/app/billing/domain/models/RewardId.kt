/*
 * Names each reward by a string id and a RewardType; several ids share a type, as the three
 * daily-jewel ids do.
 */
package com.obledex.app.billing.domain.models

enum class RewardId(val id: String, val type: RewardType) {
    UnlockTournaments("UnlockTournaments", RewardType.UnlockTournaments),
    DailyJewels("DailyJewels", RewardType.DailyJewels),
    DailyJewelsPlus("DailyJewelsPlus", RewardType.DailyJewels),
    DailyJewelsAd("DailyJewelsAd", RewardType.DailyJewels),
    UnlockPoolParty("UnlockPoolParty", RewardType.UnlockPoolParty),
    TicketsAd("TicketsAd", RewardType.Tickets),
    TicketsPool("TicketsPool", RewardType.Tickets),
    JewelsPool("JewelsPool", RewardType.Jewels);

    companion object {
        private val idMap by lazy { values().associateBy { it.id } }
        /**
         * Uses a lazily built map of ids; an unknown id gives null instead of an exception.
         */
        fun valueOfId(id: String): RewardId? = idMap[id]
    }

}
