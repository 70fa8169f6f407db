package com.obledex.app.application.initialization

/** Runs NTP initialization and ignores any failure it throws. */
internal fun initializeNtpSafely() {
    // Any Throwable, including Errors, is discarded; nothing is logged.
    runCatching { initializeNtp() }
}
