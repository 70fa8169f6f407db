/*
 * Editor actions: a bitmap loaded, possibly null, or a confirmed crop rectangle.
 */
package com.obledex.app.ui.editimage

import android.graphics.Bitmap
import android.graphics.RectF

sealed class EditImageAction {
    data class BitmapLoaded(val bitmap: Bitmap?) : EditImageAction()
    data class OkClicked(val cropRect: RectF) : EditImageAction()
}
