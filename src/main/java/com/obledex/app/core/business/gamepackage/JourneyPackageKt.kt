@file:JvmName("JourneyPackageKt")

package com.obledex.app.core.business.gamepackage

import com.obledex.app.core.utils.toVersion

/**
 * Get the effective version for this package, using the provided version as the reference.
 *
 * - The reference is [version], or [JourneyPackage.version] when [version] is missing.
 * - Returns the first entry of [JourneyPackage.versions] whose major version matches the
 *   reference's major version.
 * - Returns `null` when [JourneyPackage.versions] is missing or no entry matches.
 */
fun JourneyPackage.effectiveVersion(version: String?): String? {
    val target = version?.toVersion() ?: this.version.toVersion()
    // Only major parts are compared, so list order decides ties: versions ["1.4", "2.0", "2.3"]
    // with reference "2.5" returns "2.0".
    val match = this.versions?.firstOrNull { it.toVersion().major == target.major }
    return match
}
