/*
 * An Image kind that may carry an optional tint.
 */
package com.obledex.app.core.drawable

interface TintedImage : Image {

    val tint: Tint?
}
