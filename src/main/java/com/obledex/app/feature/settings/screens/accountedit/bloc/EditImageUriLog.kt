/*
 * Builds the log message naming the image URI being edited.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import android.net.Uri
import com.obledex.app.core.logging.LogFormatter

private class EditImageUriLog(private val uri: Uri) {

    operator fun invoke(formatter: LogFormatter): String =
        "editImage: editing image (uri=$uri)"
}
