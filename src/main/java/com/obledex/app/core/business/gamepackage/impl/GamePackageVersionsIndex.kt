/*
 * Wraps a JSON object whose "index" maps string keys to per-game version lists.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class GamePackageVersionsIndex(
  val index: Map<String, GamePackageVersions>
)
