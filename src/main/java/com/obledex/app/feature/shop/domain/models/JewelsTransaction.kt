/*
 * Records one change to the jewels balance, with its date, an optional amount and hearts, a
 * reason, and puzzle pieces paired with counts.
 */
package com.obledex.app.feature.shop.domain.models

import com.obledex.app.billing.domain.models.PuzzlePieceAsset
import com.obledex.app.core.utils.epochDay
import org.threeten.bp.ZonedDateTime

data class JewelsTransaction(
    val id: String,
    val date: ZonedDateTime,
    val amount: Int?,
    val reason: Reason,
    val puzzlePieces: List<Pair<PuzzlePieceAsset, Int>>,
    val hearts: Int? = null
) {

    enum class Reason {
        Credit,
        Debit,
        MatchStart,
        MatchRefund,
        MatchRevenge,
        MatchJoined,
        AdFree1h,
        PuzzleReward,
        PuzzleRetry,
        PuzzleLateRetry,
        DailyJewels,
        StorePayment,
        TournamentEntrance,
        TournamentReward,
        TournamentBuyIn,
        TournamentOnFire,
        TournamentEntranceBonus,
        TournamentBuyInBonus,
        JewelsPool,
        JewelsAd,
        ChangeGameBookmark,
        PoolMatchPrice,
        TryEloPlus,
        WelcomePackage,
        UnlockTournaments,
        ProfileHeader
    }

    /**
     * This is computed from date at construction and declared in the body, so equals and hashCode
     * ignore it, while copy recomputes it from the new date.
     */
    val epochDay = date.epochDay
}
