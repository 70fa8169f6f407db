/*
 * Lists the section kinds for game start, where a few of them carry a package, an opponent or a
 * genre.
 */
package com.obledex.app.feature.gamestart.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

sealed class GameStartSection {
    object GameSuggestions: GameStartSection()
    data class GameOfTheWeek(val gamePackage: GamePackage): GameStartSection()
    object CommonFavoriteGames: GameStartSection()
    object ActorFavoriteGames: GameStartSection()
    data class OpponentFavoriteGames(val opponent: User?): GameStartSection()
    object Promotion: GameStartSection()

    object RoomOnly: GameStartSection()

    object Exotic: GameStartSection()
    object Variety: GameStartSection()
    object AllGames: GameStartSection()
    object Locked: GameStartSection()

    data class Genre(val genre: GameGenre): GameStartSection() {
            /**
             * Prints the runtime class name of the genre, so Genre values that share a genre class
             * print the same.
             */
            override fun toString(): String {
                return genre::class.java.simpleName
            }
        }

    /**
     * Objects print only their class name, such as Locked; this override is not final, so the
     * other data classes keep their generated toString with fields.
     */
    override fun toString(): String {
        return javaClass.simpleName
    }
}
