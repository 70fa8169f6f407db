/*
 * An icon built from a drawable resource ID with an optional tint.
 */
package com.obledex.app.core.drawable

import androidx.annotation.DrawableRes

data class ResourceIcon(@DrawableRes override val resId: Int, override val tint: Tint? = null) : ResourceImage, TintedImage
