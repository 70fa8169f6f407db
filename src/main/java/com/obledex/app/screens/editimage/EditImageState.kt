/*
 * Holds the edit-image screen state: crop type, busy flag (true until loading ends), the loaded
 * bitmap, its drawable wrapper and the current actor.
 */
package com.obledex.app.screens.editimage

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.RemoteImageApi

data class EditImageState(
    val type: RemoteImageApi.CreateImage.Type,
    val isBusy: Boolean = true,
    val bitmap: Bitmap? = null,
    val bitmapDrawable: BitmapDrawable? = null,
    val actor: User? = null
)
