package com.obledex.app.core.business.gamepackage.domain.repository

/**
 * Helps the [GamePackageRepository] to fetch the correct game package.
 */
data class GamePackageSelector(val gameId: String, val gameVersion: String? = null)
