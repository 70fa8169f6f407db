package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset

/**
 * Only the four puzzle-piece assets map to a star; every other asset yields null.
 */
fun Asset.asDailyPuzzleStar(): DailyPuzzleStar? {
    return if (this == Asset.PuzzlePieceBlue) DailyPuzzleStar.Blue else if (this == Asset.PuzzlePieceSilver) DailyPuzzleStar.Silver else if (this == Asset.PuzzlePieceGold) DailyPuzzleStar.Gold else if (this == Asset.PuzzlePieceRuby) DailyPuzzleStar.Ruby else null
}
