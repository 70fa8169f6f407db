/*
 * Declares a Density-scoped hook that computes a threshold between two float positions.
 */
package com.obledex.app.screens.main

import androidx.compose.ui.unit.Density

interface ThresholdConfig {
    fun Density.computeThreshold(fromValue: Float, toValue: Float): Float
}
