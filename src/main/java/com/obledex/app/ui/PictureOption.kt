/*
 * Lists the three choices a picture action sheet can report to its caller.
 */
package com.obledex.app.ui

enum class PictureOption {
    TakePhoto,
    FromGallery,
    Delete
}
