package com.obledex.app.ui.main

import androidx.compose.runtime.ProduceStateScope
import kotlin.time.Duration

/** Pushes the current remaining ad-free [Duration] into the produced state. */
private fun ProduceStateScope<Duration?>.setAdFreeDuration(duration: Duration?) {
    // Null is stored as is; only the latest duration is kept.
    value = duration
}
