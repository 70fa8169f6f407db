/*
 * Kinds of reward that one or more RewardId values point to.
 */
package com.obledex.app.billing.domain.models

enum class RewardType {
    DailyJewels,
    UnlockTournaments,
    UnlockPoolParty,
    Tickets,
    Jewels
}
