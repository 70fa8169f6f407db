/*
 * Reads the device's ANDROID_ID setting and writes it to the info log, logging any failure instead
 * of throwing it.
 */
package com.obledex.app

import android.content.Context
import android.provider.Settings
import com.obledex.app.core.logging.EloLogger

class KeyChainTest(
    private val context: Context
) {
    private val logger = EloLogger()

    fun test() {
        // runCatching stops a failed lookup from reaching the caller.
        runCatching {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            logger.info("androidId=$androidId")
        }.onFailure {
            logger.error(it) {
                "unable to get ANDROID_ID"
            }
        }
    }
}
