/*
 * Maps any formatter to one fixed log tag; the argument is never read.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

internal data object LoadLogStepTwo : (com.obledex.app.core.logging.LogFormatter) -> String {

    override fun invoke(info: com.obledex.app.core.logging.LogFormatter): String = "load.2"
}
