/*
 * Sealed set of keys for stored items; each case is a data class compared by its fields, and its
 * toString joins a type prefix and those fields with colons, so GamePackage("p1", "2", "en") gives
 * "game-package:p1:2:en".
 */
package com.obledex.app.core.business.gamepackage.data.repository

sealed class StoreKey {
    data class Catalogue(val language: String) : StoreKey() {
        override fun toString(): String = "catalogue:$language"
    }

    data class PackageJson(val packageId: String, val packageVersion: String) : StoreKey() {
        override fun toString(): String = "package-json:$packageId:$packageVersion"
    }

    data class GamePackage(val packageId: String, val packageVersion: String, val language: String) : StoreKey() {
        override fun toString(): String = "game-package:$packageId:$packageVersion:$language"
    }

    data class Achievements(val packageId: String, val packageVersion: String, val language: String) : StoreKey() {
        override fun toString(): String = "achievements:$packageId:$packageVersion:$language"
    }
}
