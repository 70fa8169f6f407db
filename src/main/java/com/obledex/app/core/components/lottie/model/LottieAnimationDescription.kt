/*
 * Moshi-serializable metadata for an animation: its name, type, release dates, colour and image
 * overrides by key path, and playback scripts. Equality and hashing use only name, type, category,
 * lastUpdate and releaseDate. Two descriptions that differ only in startIndex, colours, images or
 * scripts therefore compare equal.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
data class LottieAnimationDescription(
    val name: String,
    val type: String,
    val category: String? = null,
    val startIndex: Int? = null,
    val lastUpdate: Date,
    val releaseDate: Date,
    val colorAttributes: List<ColorAttribute>? = null,
    val customImages: List<CustomImage>? = null,
    val script: List<Script> = emptyList(),
) {
    /**
     * True only when timestamp is strictly later than releaseDate, so at the exact release instant
     * this returns false.
     */
    fun isReleased(timestamp: Date) = timestamp.after(releaseDate)

    /**
     * True while releaseDate lies after timestamp; when both dates are equal, both isNew and
     * isReleased return false.
     */
    fun isNew(timestamp: Date) = releaseDate.after(timestamp)

    @JsonClass(generateAdapter = true)
    data class ColorAttribute(
            val keyPath: String,
            val color: String,
    )

    @JsonClass(generateAdapter = true)
    data class CustomImage(
            val keyPath: String,
            val id: String,
            val image: String,
    )

    @JsonClass(generateAdapter = true)
    data class Script(
            val name: String,
            val animationSpeed: Float? = null,
            val animationSpeedVariance: Float? = null,
            val loopCount: Int? = null,
            val startFrame: Int? = null,
            val endFrame: Int? = null,
            val delay: Float? = null,
            val delayVariance: Float? = null,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LottieAnimationDescription

        return name == other.name &&
                type == other.type &&
                category == other.category &&
                lastUpdate == other.lastUpdate &&
                releaseDate == other.releaseDate
    }

    /**
     * Uses the same fields as equals with the 31-multiplier scheme, and a null category adds 0, so
     * hashCode stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + lastUpdate.hashCode()
        result = 31 * result + releaseDate.hashCode()
        return result
    }
}
