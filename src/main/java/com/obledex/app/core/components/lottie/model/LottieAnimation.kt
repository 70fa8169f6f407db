/*
 * Serializable pairing of animation JSON text with its description, plus an optional cache key and
 * assets directory.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LottieAnimation(
    val cacheKey: String? = null,
    val description: LottieAnimationDescription,
    val json: String,
    val assetsDirectory: String? = null,
) {
    override fun equals(other: Any?): Boolean {
        // Equality depends only on the description, so two instances with different json, cacheKey
        // or assetsDirectory still compare equal.
        return this === other || (javaClass == other?.javaClass && description == (other as LottieAnimation).description)
    }

    override fun hashCode(): Int {
        return description.hashCode()
    }
}
