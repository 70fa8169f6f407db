/*
 * Identifies one game package build by id, version string and integer size.
 */
package com.obledex.app.core.business.gamepackage.data.repository

internal data class GamePackageVersion(
    val id: String,
    val version: String,
    val size: Int,
)
