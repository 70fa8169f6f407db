/*
 * Holds a package id, its version string and a size.
 */
package com.obledex.app.core.business.gamepackage.api

data class GamePackageVersion(val id: String, val version: String, val size: Int)
