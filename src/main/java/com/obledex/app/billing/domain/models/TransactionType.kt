/*
 * Lists transaction types, each with a string id equal to its entry name; valueOfId maps an id
 * back to its entry.
 */
package com.obledex.app.billing.domain.models

@Suppress("EnumEntryName")
enum class TransactionType(val id: String) {
    AssetAction("AssetAction"),
    DailyStreak("DailyStreak"),
    Manually("Manually"),
    Migration("Migration"),
    StorePayment("StorePayment"),
    RedeemCode("RedeemCode"),
    Tournament("Tournament"),
    DailyPuzzle("DailyPuzzle"),
    Match("Match");

    companion object {
        fun valueOfId(id: String) = idValueMap[id]

        /**
         * The map is built once, on the first lookup, and an unknown id yields null.
         */
        private val idValueMap by lazy {
            entries.associateBy { type -> type.id }
        }
    }
}
