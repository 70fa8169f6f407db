/*
 * Names the kinds of asset that billing holds or spends. Each kind is a singleton object, except
 * Unknown, which carries any other name. toString returns the name, and PuzzlePieceAssets collects
 * the four puzzle-piece kinds into one set.
 */
package com.obledex.app.billing.domain.models

import com.obledex.app.core.json.EnumClass

sealed class Asset(override val name: String) : EnumClass {

    override fun toString() = name

    object EloPlus : Asset("EloPlus")
    object AdFree : Asset("AdFree")

    object Jewel : Asset("Jewel")
    object Heart : Asset("Heart")
    object Unavailable : Asset("Unavailable")

    object PuzzlePieceSilver : Asset("PuzzlePieceSilver"), PuzzlePieceAsset
    object PuzzlePieceBlue : Asset("PuzzlePieceBlue"), PuzzlePieceAsset
    object PuzzlePieceRuby : Asset("PuzzlePieceRuby"), PuzzlePieceAsset
    object PuzzlePieceGold : Asset("PuzzlePieceGold"), PuzzlePieceAsset

    class Unknown(name: String) : Asset(name)

    companion object {

        val PuzzlePieceAssets = setOf(
            PuzzlePieceBlue, PuzzlePieceSilver, PuzzlePieceGold, PuzzlePieceRuby
        )

    }

}
