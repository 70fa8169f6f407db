package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.business.gamepackage.api.IndexGamePackage
import com.obledex.app.core.utils.Semver
import com.obledex.app.core.utils.toVersion
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class GamePackageVersions(
  val gameId: String,
  val versions: List<IndexGamePackage.Version>,
  val latest: IndexGamePackage.Version,
) {
  /**
   * Returns the effective game version based on the given [version].
   *
   * If the given [version] is not specified, the latest version is returned.
   */
  fun effectiveVersion(version: String?): IndexGamePackage.Version? {
    // A given version never falls back to latest; a major with no match gives null.
    if (version != null) return effectiveVersion(version.toVersion())
    return latest
  }

  /**
   * Returns the effective game version based on the given [version].
   *
   * The first available game version with the same major version number is returned,
   * or null if there is none.
   */
  fun effectiveVersion(version: Semver): IndexGamePackage.Version? {
    // find keeps list order, so the first entry with the same major wins; the requested minor and
    // patch are ignored, and an empty list gives null.
    return versions.find { it.version.toVersion().major == version.major }
  }
}
