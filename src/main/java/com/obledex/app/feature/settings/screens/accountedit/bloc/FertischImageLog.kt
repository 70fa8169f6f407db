/*
 * Builds a log message from the image file's absolute path, printing null when no file is given.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.core.logging.LogFormatter
import java.io.File

private class FertischImageLog(private val imageFile: File?) {

    operator fun invoke(formatter: LogFormatter): String =
        "fertisch: ${imageFile?.absolutePath}"
}
