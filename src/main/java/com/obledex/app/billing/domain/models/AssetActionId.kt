/*
 * Lists the action ids, each holding a string id equal to its name, and finds a constant by that
 * string.
 */
package com.obledex.app.billing.domain.models

enum class AssetActionId(val id: String) {

    UnlockTournaments("UnlockTournaments"),
    DailyJewels("DailyJewels"),
    JewelsAd("JewelsAd"),
    JewelsPool("JewelsPool"),
    JewelsPoolCancelled("JewelsPoolCancelled"),
    AdFree1h("AdFree1h"),
    TryEloPlus("TryEloPlus"),
    ChangeGameBookmark("ChangeGameBookmark"),
    NewbieMatchCancelled("NewbieMatchCancelled");

    companion object {

        /**
         * The map is built on first use. valueOfId returns null for a string that no constant has.
         */
        private val idMap by lazy {
            values().associateBy { it.id }
        }

        fun valueOfId(id: String) = idMap[id]

    }

}
