package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.core.domain.usecases.PuzzlePieceCounts
import com.obledex.app.feature.shop.domain.models.PurchaseConditionType

/**
 * A null or non-puzzle-piece type yields -1, never a real count.
 */
private fun PuzzlePieceCounts.count(type: PurchaseConditionType?) = when (type) {
    PurchaseConditionType.PuzzlePieceBlue -> blue
    PurchaseConditionType.PuzzlePieceSilver -> silver
    PurchaseConditionType.PuzzlePieceGold -> gold
    PurchaseConditionType.PuzzlePieceRuby -> ruby
    else -> -1
}
