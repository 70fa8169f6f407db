/*
 * Builds an action sheet of picture choices inside showDialog and passes the tapped PictureOption
 * to the caller. showPictureOptions returns the MutableState<Boolean> that showDialog gives back,
 * and each tap sets its value to false before calling onClick.
 */
package com.obledex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.ActionSheetContent
import com.obledex.app.compose.ui.ActionSheetItem
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.ui.foundation.R

@Composable
fun showPictureOptions(withDelete: Boolean = false, onClick: (PictureOption) -> Unit): MutableState<Boolean> = showDialog { done ->
    PictureOptions(withDelete) { option ->
        done.value = false
        onClick(option)
    }
}

@Composable
private fun PictureOptions(withDelete: Boolean, onClick: (PictureOption) -> Unit) = ActionSheetContent {
    ActionSheetItem(stringResource(R.string.image_upload_take_photo)) {
        onClick(PictureOption.TakePhoto)
    }

    ActionSheetItem(stringResource(R.string.image_upload_from_gallery)) {
        onClick(PictureOption.FromGallery)
    }

    // With the default withDelete of false, the sheet offers only two items.
    if (withDelete) {
        ActionSheetItem(stringResource(R.string.image_upload_delete)) {
            onClick(PictureOption.Delete)
        }
    }
}
