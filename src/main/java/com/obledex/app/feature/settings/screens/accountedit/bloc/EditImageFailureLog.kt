/*
 * Builds the fixed log message for a failed image edit.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.core.logging.LogFormatter

private object EditImageFailureLog {

    operator fun invoke(formatter: LogFormatter): String =
        "unable to edit image"
}
