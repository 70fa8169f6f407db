package com.obledex.app.core.android.view

/**
 * Immutable description of the translation and scaling that map one view to another.
 *
 * @property tx horizontal translation.
 * @property ty vertical translation.
 * @property scaleX horizontal scale factor.
 * @property scaleY vertical scale factor.
 */
data class ViewToViewMapping(
    val tx: Float,
    val ty: Float,
    val scaleX: Float,
    val scaleY: Float
)
