package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * True when the animatable's value is non-zero.
 */
private val Animatable<Float, AnimationVector1D>.hasTarget get() = value != 0f
