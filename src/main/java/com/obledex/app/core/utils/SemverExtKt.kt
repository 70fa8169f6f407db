/*
 * Builds a Semver from a String or a Number; the Number form parses its toString() text, and the
 * OrNull variants return null when parsing throws IllegalArgumentException.
 */
package com.obledex.app.core.utils

internal fun require(condition: Boolean, message: String) {
    if (!condition) {
        throw IllegalArgumentException(message.toString())
    }
}

fun Semver(version: String): Semver {
    return SemverExt.parse(version)
}

fun Semver(version: Number): Semver {
    return SemverExt.parse(version.toString())
}

inline fun String.toVersion(): Semver = Semver(this)

inline fun String.toVersionOrNull(): Semver? = try {
    Semver(this)
} catch (ignored: IllegalArgumentException) {
    null
}

inline fun Number.toVersion(): Semver = Semver(this)

inline fun Number.toVersionOrNull(): Semver? = try {
    Semver(this)
} catch (ignored: IllegalArgumentException) {
    null
}
