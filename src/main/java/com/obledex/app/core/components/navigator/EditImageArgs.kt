/*
 * Holds the upload type and local image Uri handed to an image-editing screen.
 */
package com.obledex.app.core.components.navigator

import android.net.Uri
import com.obledex.app.core.session.api.RemoteImageApi

data class EditImageArgs(
    val type: RemoteImageApi.CreateImage.Type,
    val uri: Uri,
)
