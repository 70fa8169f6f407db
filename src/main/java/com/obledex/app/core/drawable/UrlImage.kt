/*
 * Describes an image loaded from an optional URL, with an optional scale type, crop type,
 * placeholder drawable and corner rounding in pixels.
 */
package com.obledex.app.core.drawable

import android.widget.ImageView
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.annotation.Px

data class UrlImage(
    val url: String?,
    val scaleType: ImageView.ScaleType? = null,
    val cropType: CropType? = null,
    @DrawableRes val placeholder: Int? = null,
    @Dimension @Px val roundedCornerSize: Int? = null,
) : Image
