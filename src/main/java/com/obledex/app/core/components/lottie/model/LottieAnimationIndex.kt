/*
 * Holds a list of animation descriptions; when the key is missing, the list defaults to empty.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LottieAnimationIndex(
  val animations: List<LottieAnimationDescription> = emptyList(),
)
