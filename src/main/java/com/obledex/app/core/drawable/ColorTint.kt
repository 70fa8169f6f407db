/*
 * A tint holding a fixed color that resolveColor returns unchanged.
 */
package com.obledex.app.core.drawable

import androidx.annotation.ColorInt

data class ColorTint(@ColorInt val color: Int) : Tint
