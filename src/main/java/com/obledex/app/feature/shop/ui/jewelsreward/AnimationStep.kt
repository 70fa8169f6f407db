/*
 * Lists three animation steps, visible only within this file.
 */
package com.obledex.app.feature.shop.ui.jewelsreward

private enum class AnimationStep {
    Initial,
    Explode,
    Finished,
}
