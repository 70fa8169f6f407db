/*
 * Actions for the image editor: a bitmap load result, which may be null, or confirmation with a
 * crop rectangle.
 */
package com.obledex.app.screens.editimage

import android.graphics.Bitmap
import android.graphics.RectF

sealed class EditImageAction {

    data class BitmapLoaded(val bitmap: Bitmap?) : EditImageAction()

    data class OkClicked(val cropRect: RectF) : EditImageAction()
}
