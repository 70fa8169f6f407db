/*
 * Parses a version string into a Semver by peeling segments off the front in a fixed order: the
 * leading digit run as major, then optional .minor, .patch, -pre-release and +build parts. Every
 * failed check throws IllegalArgumentException, and unconsumed text is rejected.
 */
package com.obledex.app.core.utils

internal class SemverExt {
    companion object {
        internal fun parse(input: String): Semver {
            val fullMatch = "^([0-9A-Za-z\\-\\.\\+]+)$".toRegex().find(input)
            // Empty input, or any character outside digits, letters, '-', '.' and '+', makes the
            // match null or shorter than the input.
            if (fullMatch?.value?.length != input.length) {
                throw IllegalArgumentException("Invalid character in version (${input})")
            }

            var minor = "0"
            var patch = "0"
            var preRelease = emptyList<String>()
            var buildMetadata = emptyList<String>()

            var remain = input

            val majorStr = "[0-9]+".toRegex().find(remain)?.run {
                val str = remain.getOrNull(range.first - 1)
                require(str == null || str != '-', "Major cannot be negative .(${input})")
                // The digit run must start at index 0, so "v1.0" is rejected.
                require(range.first == 0, "Invalid version (${input})")
                remain = remain.substring(range.last + 1)
                value
            } ?: throw IllegalArgumentException(("No major in version (${input})"))

            "(?<=^\\.)[0-9]+".toRegex().find(remain)?.run {
                // The lookbehind only matches right after a leading separator, and cutting at
                // range.last drops both; "1.2.3-rc.1+b5" leaves ".2.3-rc.1+b5", then ".3-rc.1+b5".
                remain = remain.substring(range.last + 1)
                minor = value
            }
            "(?<=^\\.)[0-9]+".toRegex().find(remain)?.run {
                remain = remain.substring(range.last + 1)
                patch = value
            }
            "(?<=^\\-)([0-9A-Za-z\\-\\.]+)".toRegex().find(remain)?.run {
                remain = remain.substring(range.last + 1)
                preRelease = value.split(".")
            }
            "(?<=^\\+)([0-9A-Za-z\\-\\.]+)".toRegex().find(remain)?.run {
                remain = remain.substring(range.last + 1)
                buildMetadata = value.split(".")
            }

            // A fourth ".4" segment stays in remain and fails here.
            require(remain.isEmpty(), "Invalid version (${input})")

            return Semver(majorStr, minor, patch, preRelease, buildMetadata)
        }
    }

}
