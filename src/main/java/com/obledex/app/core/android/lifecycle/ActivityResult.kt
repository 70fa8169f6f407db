/*
 * Bundles an activity result's request code, result code and optional intent.
 */
package com.obledex.app.core.android.lifecycle

import android.content.Intent

data class ActivityResult(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
