package com.obledex.app.core.android.coil

import android.content.res.Resources
import android.graphics.drawable.Drawable

/**
 * Returns a mutated instance of this [Drawable] using its [Drawable.getConstantState].
 */
fun Drawable.copy(resources: Resources? = null): Drawable {
  // mutate() detaches the copy so tint or alpha changes don't reach drawables sharing that state;
  // without a constant state the receiver itself is returned and changed.
  return constantState?.newDrawable(resources)?.mutate() ?: this
}
