/*
 * Lists trophy kinds, of which only the four coloured puzzle pieces map to an Asset and back;
 * every other trophy has none.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PuzzlePieceAsset

enum class Trophy {
	FirstPlace,
	SecondPlace,
	ThirdPlace,
	EnteredTopTen,
	Puzzle,
	EnteredTopTenPuzzle,
	BluePuzzle,
	SilverPuzzle,
	GoldPuzzle,
	RubyPuzzle;

	val asset: Asset?
		get() = when (this) {
			BluePuzzle -> Asset.PuzzlePieceBlue
			SilverPuzzle -> Asset.PuzzlePieceSilver
			GoldPuzzle -> Asset.PuzzlePieceGold
			RubyPuzzle -> Asset.PuzzlePieceRuby
			else -> null
		}

	companion object {
		fun valueOfAsset(asset: Asset): Trophy? = when (asset) {
			Asset.PuzzlePieceRuby -> RubyPuzzle
			Asset.PuzzlePieceGold -> GoldPuzzle
			Asset.PuzzlePieceSilver -> SilverPuzzle
			Asset.PuzzlePieceBlue -> BluePuzzle
			else -> null
		}

		/**
		 * Map counts are ignored, and with several puzzle-piece keys the first in the map's
		 * iteration order wins; null when none converts.
		 */
		fun valueOfAssets(assets: Map<Asset, Long>): Trophy? = assets.keys
			.firstNotNullOfOrNull { asset ->
				if (asset is PuzzlePieceAsset) {
					asset
				} else {
					null
				}
			}?.let { valueOfAsset(it) }
	}
}
