/*
 * A single-method interface that computes a threshold from two float values, using Density as its
 * receiver.
 */
package com.obledex.app.ui.main

import androidx.compose.ui.unit.Density

fun interface ThresholdConfig {
    fun Density.computeThreshold(fromValue: Float, toValue: Float): Float
}
