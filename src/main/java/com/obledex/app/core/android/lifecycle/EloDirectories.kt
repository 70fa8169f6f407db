/*
 * Holds the activity's files directory as one value.
 */
package com.obledex.app.core.android.lifecycle

import java.io.File

data class EloDirectories(
    val files: File,
)
