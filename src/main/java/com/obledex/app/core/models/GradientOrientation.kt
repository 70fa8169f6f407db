/*
 * Names the two directions a gradient can run: horizontal or vertical.
 */
package com.obledex.app.core.models

enum class GradientOrientation {
    LEFT_TO_RIGHT,
    TOP_TO_BOTTOM
}
