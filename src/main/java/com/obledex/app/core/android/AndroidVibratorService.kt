/*
 * VibratorService that vibrates the device for a duration with the given audio attributes, only
 * while the settings enable vibrations, and logs each attempt with whether a vibrator exists.
 */
package com.obledex.app.core.android

import android.content.Context
import android.media.AudioAttributes
import android.os.Vibrator
import com.obledex.app.core.Settings
import com.obledex.app.core.domain.managers.VibratorService
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlin.time.Duration

class AndroidVibratorService(
    context: Context,
    private val settings: Settings,
) : VibratorService {

    private val logger: Logger = EloLogger()

    /**
     * The as? cast yields null when the system service is absent, so vibrate then only logs.
     */
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    @Suppress("DEPRECATION")
    override fun vibrate(duration: Duration, attributes: AudioAttributes) {
        if (settings.vibrationsEnabled) {
            logger.info("vibrate: $duration ${vibrator != null}")
            @Suppress("DEPRECATION")
            vibrator?.vibrate(duration.inWholeMilliseconds, attributes)
        }
    }
}
