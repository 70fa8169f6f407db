/*
 * Property delegate that holds a coroutine Job and cancels the previously held one whenever a new
 * value, including null, is assigned.
 */
package com.obledex.app.core.utils

import com.obledex.app.core.logging.EloLogger
import java.util.concurrent.CancellationException
import kotlin.reflect.KProperty
import kotlinx.coroutines.Job

class AutoCancelJobDelegate {
    private var job: Job? = null

    /**
     * Member properties use this pair, while the Nothing? pair below serves top-level and local
     * delegated properties.
     */
    operator fun getValue(thisRef: Any, property: KProperty<*>) = job
    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Job?) {
        try {
            job?.cancel()
        } catch (e: Throwable) {
            if (e is CancellationException) {
                // Ignore internal cancellation exception
            } else {
                EloLogger().error("unable to cancel job", e)
            }
        }

        job = value
    }

    operator fun getValue(thisRef: Nothing?, property: KProperty<*>) = job
    operator fun setValue(thisRef: Nothing?, property: KProperty<*>, value: Job?) {
        try {
            job?.cancel()
        } catch (e: Throwable) {
            if (e is CancellationException) {
                // Ignore internal cancellation exception
            } else {
                EloLogger().error("unable to cancel job", e)
            }
        }

        job = value
    }
}
