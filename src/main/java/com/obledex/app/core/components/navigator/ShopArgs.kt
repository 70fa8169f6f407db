/*
 * Shop navigation arguments: an optional reason plus a random five-character id.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.utils.NanoIdUtils

/**
 * A new id is generated for each instance by default, so otherwise identical args usually compare
 * unequal.
 */
data class ShopArgs(
    val reason: Reason? = null,
    val id: String = NanoIdUtils.randomNanoId(size = 5),
) {
    enum class Reason {
        PuzzleRetry,
        TournamentBuyIn,
        Default,
        ShowDecorationAssets,
    }
}
