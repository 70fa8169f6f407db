package com.obledex.app.core.utils

/**
 * A semantic version, major.minor.patch with optional pre-release and build metadata parts, as
 * [SemverExt.parse] reads it.
 */
data class Semver(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: List<String> = emptyList(),
    val buildMetadata: List<String> = emptyList(),
) {
    constructor(major: String, minor: String, patch: String, preRelease: List<String>, buildMetadata: List<String>) :
        this(major.toInt(), minor.toInt(), patch.toInt(), preRelease, buildMetadata)

    /**
     * FULL gives every part, e.g. "1.2.0-rc.1+b5"; COMPACT only "1.2.0".
     */
    enum class Style { FULL, COMPACT }

    fun toString(style: Style): String = buildString {
        append(major).append('.').append(minor).append('.').append(patch)
        if (style == Style.FULL) {
            if (preRelease.isNotEmpty()) append('-').append(preRelease.joinToString("."))
            if (buildMetadata.isNotEmpty()) append('+').append(buildMetadata.joinToString("."))
        }
    }

    override fun toString(): String = toString(Style.FULL)
}
