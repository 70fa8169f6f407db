/*
 * Wraps a game package for the voting list, keyed by the package id.
 */
package com.obledex.app.screens.gameoftheweek.model

import com.obledex.app.core.business.gamepackage.GamePackage

data class VotableGame(
    val gamePackage: GamePackage
) {
    val id: String
        get() {
            return gamePackage.id
        }
}
