/*
 * Builds the log message for an edited image's absolute path; a null file renders as "null".
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.core.logging.LogFormatter
import java.io.File

private class EditImageResultLog(private val editImage: File?) {

    operator fun invoke(formatter: LogFormatter): String =
        "editImage: edited image -> ${editImage?.absolutePath}"
}
