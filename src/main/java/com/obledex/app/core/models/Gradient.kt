/*
 * Holds a start color, an end color and a direction, left to right by default.
 */
package com.obledex.app.core.models

data class Gradient(
    val startColor: Int,
    val endColor: Int,
    val orientation: GradientOrientation = GradientOrientation.LEFT_TO_RIGHT
)
