package com.obledex.app.core.business.gamepackage.api

import com.obledex.app.core.business.gamepackage.GamePackage

// Without a size the "master" variant of the asset is addressed.
fun GamePackageManager.url(gameId: String, child: String, version: String, size: Int? = null): String {
    // Example: gameId "g1", version "2", size 512, child "icon.png" gives baseUrl +
    // "assets/g1/2/512/icon.png".
    return baseUrl + "assets/" + gameId + "/" + version + "/" + (size?.toString() ?: "master") + "/" + child
}

suspend fun GamePackageManager.gamePackages(gameIds: Collection<String>): List<GamePackage> {
    // Every id gets a selector with no version, and the default locale applies.
    return gamePackages(gameIds.map { GamePackageSelector(gameId = it) })
}
