/*
 * Coil request hook that center-crops each loaded image and then rounds its corners.
 */
package com.obledex.app.screens.games.view.items

import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import coil.transform.Transformation

import com.obledex.app.core.android.coil.CropTransformation

class ImageRequestConfigurer(private val view: PoolMatchItemView) : Function1<ImageRequest.Builder, Unit> {

    override fun invoke(builder: ImageRequest.Builder) {
        builder.transformations(
            CropTransformation.CENTER_CROP,
            RoundedCornersTransformation(2 * view.context.resources.displayMetrics.density)
        )
    }
}
