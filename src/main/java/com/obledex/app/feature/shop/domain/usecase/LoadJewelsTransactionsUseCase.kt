/*
 * Loads one page of up to 50 latest transactions from the product repository. It turns those that
 * carry jewels or hearts into JewelsTransaction entries with local dates, puzzle-piece counts and
 * a reason taken from type and subtype. The returned paging value, built from the last raw
 * transaction, is passed into the next call to fetch the following page, and null means no further
 * page is expected.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PuzzlePieceAsset
import com.obledex.app.billing.domain.models.TransactionSelector
import com.obledex.app.billing.domain.models.TransactionType
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.feature.shop.domain.models.JewelsTransaction

import org.threeten.bp.ZoneOffset

class LoadJewelsTransactionsUseCase(private val productRepository: ProductRepository) {

    /**
     * Sets the order in which puzzle-piece counts are checked and listed in each entry.
     */
    private val puzzlePieceList: List<Asset> = listOf(
        Asset.PuzzlePieceBlue, Asset.PuzzlePieceSilver, Asset.PuzzlePieceGold, Asset.PuzzlePieceRuby
    )

    suspend operator fun invoke(paging: TransactionSelector.Latest.Paging? = null): Pair<List<JewelsTransaction>, TransactionSelector.Latest.Paging?>? {
        val transactions = productRepository.getTransactions(
            listOf(
                TransactionSelector.Latest(
                    limit = 50,
                    after = paging
                )
            )
        )

        // An empty fetch returns null rather than an empty list. A page whose transactions all
        // lack jewels and hearts still returns an empty list with paging.
        if (transactions.isEmpty()) {
            return null
        }

        val result = transactions
            .filter { transaction -> transaction.assets.containsKey(Asset.Jewel) || transaction.assets.containsKey(Asset.Heart) }
            .map { transaction ->
                val jewels = transaction.assets[Asset.Jewel]?.toInt()
                // Keeps only assets that are PuzzlePieceAsset and present in the transaction, so
                // an absent piece adds no pair rather than a zero count.
                val piecesMap = puzzlePieceList.mapNotNull { asset ->
                    val count = transaction.assets[asset]
                    if (asset is PuzzlePieceAsset && count != null) {
                        asset to count.toInt()
                    } else {
                        null
                    }
                }
                // Keeps the same instant but expresses it in the device's default zone.
                val date = transaction.date.withZoneSameInstant(ZoneOffset.systemDefault())
                val hearts = transaction.assets[Asset.Heart]?.toInt()

                JewelsTransaction(
                    transaction.transactionId,
                    date,
                    jewels,
                    when (transaction.type) {
                        // Unknown subtypes for a known type fall back to a credit or debit guess
                        // from the sign of the jewel or heart amount.
                        TransactionType.Match -> when (transaction.subtype) {
                            "Price" -> JewelsTransaction.Reason.MatchStart
                            "Refund" -> JewelsTransaction.Reason.MatchRefund
                            else -> defaultReason(jewels, hearts)
                        }

                        TransactionType.StorePayment -> JewelsTransaction.Reason.StorePayment

                        TransactionType.DailyPuzzle -> when (transaction.subtype) {
                            "LateRetry" -> JewelsTransaction.Reason.PuzzleLateRetry
                            "Retry" -> JewelsTransaction.Reason.PuzzleRetry
                            "Reward" -> JewelsTransaction.Reason.PuzzleReward
                            else -> defaultReason(jewels, hearts)
                        }

                        TransactionType.Tournament -> when (transaction.subtype) {
                            "Entrance" -> JewelsTransaction.Reason.TournamentEntrance
                            "OnFire" -> JewelsTransaction.Reason.TournamentOnFire
                            "Reward" -> JewelsTransaction.Reason.TournamentReward
                            "BuyInBonus" -> JewelsTransaction.Reason.TournamentBuyInBonus
                            "EntranceBonus" -> JewelsTransaction.Reason.TournamentEntranceBonus
                            "BuyIn" -> JewelsTransaction.Reason.TournamentBuyIn
                            else -> defaultReason(jewels, hearts)
                        }

                        TransactionType.DailyStreak -> JewelsTransaction.Reason.DailyJewels
                        TransactionType.AssetAction -> when (transaction.subtype) {
                            "AdFree1h" -> JewelsTransaction.Reason.AdFree1h
                            "JewelsAd" -> JewelsTransaction.Reason.JewelsAd
                            "ChangeGameBookmark" -> JewelsTransaction.Reason.ChangeGameBookmark
                            "WelcomePackage" -> JewelsTransaction.Reason.WelcomePackage
                            "JewelsPool" -> JewelsTransaction.Reason.JewelsPool
                            "PoolMatchPrice" -> JewelsTransaction.Reason.PoolMatchPrice
                            "UnlockTournaments" -> JewelsTransaction.Reason.UnlockTournaments
                            "TryEloPlus" -> JewelsTransaction.Reason.TryEloPlus
                            else -> defaultReason(jewels, hearts)
                        }

                        else -> {
                            // Only this branch passes the subtype, so ProfileHeader can be
                            // reported only for transaction types not matched above.
                            defaultReason(jewels, hearts, transaction.subtype)
                        }
                    },
                    piecesMap,
                    transaction.assets[Asset.Heart]?.toInt()
                )
            }
        // The cursor comes from the last unfiltered transaction, so paging moves past entries
        // dropped by the jewels-or-hearts filter. For example, 50 fetched with 12 kept returns 12
        // entries and a cursor at the 50th, while 30 fetched returns no cursor.
        val lastTransaction = transactions.last()
        // a full page means more transactions may follow
        val nextPaging = if (transactions.size >= 50) {
            TransactionSelector.Latest.Paging(lastTransaction.transactionId, lastTransaction.date)
        } else {
            null
        }

        return result to nextPaging
    }

    /**
     * The jewel amount decides the sign when present, with zero counting as Credit. Hearts decide
     * only when there are no jewels.
     */
    private fun defaultReason(jewels: Int?, hearts: Int?, subtype: String? = null): JewelsTransaction.Reason {
        if (subtype == "ProfileHeader") {
            return JewelsTransaction.Reason.ProfileHeader
        }
        return if (jewels != null) {
            if (jewels >= 0) {
                JewelsTransaction.Reason.Credit
            } else {
                JewelsTransaction.Reason.Debit
            }
        } else {
            // Missing hearts count as zero, so a transaction with neither amount is a Credit. For
            // example, jewels null and hearts -2 gives Debit.
            if ((hearts ?: 0) >= 0) {
                JewelsTransaction.Reason.Credit
            } else {
                JewelsTransaction.Reason.Debit
            }
        }
    }
}
