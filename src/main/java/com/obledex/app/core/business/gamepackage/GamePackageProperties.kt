/*
 * Carries a single integer default size for game packages.
 */
package com.obledex.app.core.business.gamepackage

data class GamePackageProperties(val defaultSize: Int)
