// Stand-in for the Instabug SDK's bug reporting (com.instabug.bug): nothing is recorded.
package com.instabug.bug

object BugReporting {
    @JvmStatic
    fun setAutoScreenRecordingEnabled(enabled: Boolean) = Unit

    @JvmStatic
    fun setScreenshotByMediaProjectionEnabled(enabled: Boolean) = Unit
}
