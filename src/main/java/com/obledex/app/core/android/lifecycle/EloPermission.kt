/*
 * Closed set of Android runtime permissions, each pairing a Manifest permission name with a
 * request code that no other subclass shares.
 */
package com.obledex.app.core.android.lifecycle

import android.Manifest

/**
 * Request codes are not in declaration order: Camera 1, ReadExternalStorage 2, RecordAudio 3.
 */
sealed class EloPermission(val requestCode: Int, val name: String) {
    /**
     * [android.Manifest.permission.CAMERA]
     */
    data object Camera : EloPermission(1, Manifest.permission.CAMERA)

    /**
     * [android.Manifest.permission.RECORD_AUDIO]
     */
    data object RecordAudio : EloPermission(3, Manifest.permission.RECORD_AUDIO)

    /**
     * [android.Manifest.permission.READ_EXTERNAL_STORAGE]
     */
    data object ReadExternalStorage : EloPermission(2, Manifest.permission.READ_EXTERNAL_STORAGE)
}
