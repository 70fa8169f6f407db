/*
 * Wraps a GamePackage as a voting option whose id is read from the package on each access.
 */
package com.obledex.app.ui.gameoftheweek.model

import com.obledex.app.core.business.gamepackage.GamePackage

data class VotableGame(
    val gamePackage: GamePackage
) {
    val id: String
        get() = gamePackage.id
}
