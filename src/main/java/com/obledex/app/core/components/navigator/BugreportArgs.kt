package com.obledex.app.core.components.navigator

import android.net.Uri

/**
 * Screen args for the bug report screen.
 */
data class BugreportArgs(
    val screenshot: Uri? = null,
    val attributes: Map<String, String> = emptyMap(),
)
