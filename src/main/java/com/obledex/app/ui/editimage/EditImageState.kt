/*
 * Immutable image-editor state for one upload type; it defaults to busy, with no bitmap, drawable
 * or acting user.
 */
package com.obledex.app.ui.editimage

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.RemoteImageApi

data class EditImageState(
    val type: RemoteImageApi.CreateImage.Type,
    val isBusy: Boolean = true,
    val bitmap: Bitmap? = null,
    val bitmapDrawable: BitmapDrawable? = null,
    val actor: User? = null,
)
