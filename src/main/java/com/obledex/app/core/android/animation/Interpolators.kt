/*
 * Holds one shared instance of each animation timing curve, so animations across the app reuse the
 * same objects. All but the ease-in-ease-out curve are the platform's stock interpolators with
 * default settings; that one is built from four Bezier control values.
 */
package com.obledex.app.core.android.animation

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

object Interpolators {
  val EASE_IN_EASE_OUT = BezierInterpolator(0.42f, 0f, 0.58f, 1f)
  val CURVE_EASE_IN = AccelerateInterpolator()
  val CURVE_EASE_OUT = DecelerateInterpolator();
  val ANTICIPATE = AnticipateInterpolator()
  val ANTICIPATE_OVERSHOOT = AnticipateOvershootInterpolator()
  val OVERSHOOT = OvershootInterpolator()
  val ACCELERATE_DECELERATE = AccelerateDecelerateInterpolator()
}
