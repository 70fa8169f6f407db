/*
 * Mutable record tying a package key to a game id and language.
 */
package com.obledex.app.core.business.gamepackage.impl

data class GamePackageEntity(
    var id: Long = 0,
    var key: String = "",
    var gameId: String = "",
    var language: String = "",
)
