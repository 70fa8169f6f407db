/*
 * Enumerates the kinds of conditions a shop purchase can require.
 */
package com.obledex.app.feature.shop.domain.models

enum class PurchaseConditionType {
    PuzzlePieceBlue,
    PuzzlePieceSilver,
    PuzzlePieceGold,
    PuzzlePieceRuby,
    TotalGameMatchCount,
    TotalMatchCount,
    Premium,
    EloAge,
    EloSupport,
    EloTotalSupport;

    /**
     * True only for the four PuzzlePiece entries; every other entry falls to the else branch.
     */
    val isPuzzle
        get() = when (this) {
            PuzzlePieceBlue,
            PuzzlePieceSilver,
            PuzzlePieceGold,
            PuzzlePieceRuby -> true
            else -> false
        }
}
