/*
 * Declares one call that vibrates for a duration with the given audio attributes.
 */
package com.obledex.app.core.domain.managers

import android.media.AudioAttributes
import kotlin.time.Duration

interface VibratorService {
    fun vibrate(duration: Duration, attributes: AudioAttributes)
}
