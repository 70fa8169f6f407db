/*
 * Builds an action sheet with take-photo and gallery items, plus a delete item when withDelete is
 * true. showPictureOptions wraps it in showDialog. Each tap sets the dialog's state to false, then
 * calls onClick with the chosen PictureOption.
 */
package com.obledex.app.compose.ui.imageupload

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.ActionSheetContent
import com.obledex.app.compose.ui.ActionSheetItem
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.ui.foundation.R

@Composable
fun showPictureOptions(withDelete: Boolean = false, onClick: (PictureOption) -> Unit): MutableState<Boolean> =
    showDialog { actionSheet ->
        PictureOptions(withDelete) {
            // Resets the state that showDialog handed in before passing the choice on.
            actionSheet.value = false
            onClick(it)
        }
    }

@Composable
private fun PictureOptions(
    withDelete: Boolean,
    onClick: (PictureOption) -> Unit
) {
    ActionSheetContent {
        ActionSheetItem(stringResource(R.string.image_upload_take_photo)) { onClick(PictureOption.TakePhoto) }
        ActionSheetItem(stringResource(R.string.image_upload_from_gallery)) { onClick(PictureOption.FromGallery) }

        // Without withDelete the sheet holds two items: take photo and gallery.
        if (withDelete) {
            ActionSheetItem(stringResource(R.string.image_upload_delete)) { onClick(PictureOption.Delete) }
        }
    }
}
