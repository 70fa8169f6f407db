/*
 * Adds a center-crop transformation to a Coil image request; as a singleton function object, it
 * can serve as a request-builder lambda.
 */
package com.obledex.app.business.notifications.friendship.ui

import coil.request.ImageRequest
import com.obledex.app.core.android.coil.CropTransformation

internal object FriendshipHeaderCropLambda : (ImageRequest.Builder) -> Unit {
    override fun invoke(imageRequest: ImageRequest.Builder) {
        imageRequest.transformations(CropTransformation.CENTER_CROP)
    }
}
