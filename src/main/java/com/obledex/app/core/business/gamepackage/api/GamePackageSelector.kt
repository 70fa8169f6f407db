/*
 * Names one game package, optionally pinned to a version.
 */
package com.obledex.app.core.business.gamepackage.api

data class GamePackageSelector(val gameId: String, val gameVersion: String? = null)
