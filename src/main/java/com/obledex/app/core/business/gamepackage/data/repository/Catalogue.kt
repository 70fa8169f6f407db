/*
 * Holds the parsed package catalogue keyed by package id and resolves which version of a package
 * to use, returning null for an id the catalogue lacks.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.utils.Semver
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
internal data class Catalogue(
    val packageDetails: Map<String, Package>,
) {
    @JsonClass(generateAdapter = true)
    data class Package(
        val packageId: String,
        val versions: List<Semver>,
        val latestVersion: Semver,
        val lastUpdate: Date,
    )

    fun effectiveVersion(packageId: String, packageVersion: Semver?): Semver? {
        val pack = packageDetails[packageId] ?: return null
        if (packageVersion == null) {
            return pack.latestVersion
        }

        /**
         * Takes the first listed version with the same major, not the highest: asking for 2.3.0
         * against [2.1.0, 2.4.0] gives 2.1.0; with no match the latest is used.
         */
        return pack.versions.find { it.major == packageVersion.major }
            ?: run {
                logger.warn {
                    "no matching major version found for $packageId[$packageVersion] -> switching to latest version ${pack.latestVersion}"
                }
                pack.latestVersion
            }
    }
}
