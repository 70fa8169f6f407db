/*
 * Keeps the activity's screen awake using a reference count. Each keepScreenOn call must be
 * matched by one allowScreenOff. The window flag is set on the first request and cleared when the
 * count returns to zero.
 */
package com.obledex.app.core.application

import android.view.WindowManager
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.logging.EloLogger
import java.util.concurrent.atomic.AtomicInteger

class KeepScreenOn(
    private val eloActivity: EloActivity,
) {

    private val logger = EloLogger()
    private val keepScreenOnCount = AtomicInteger(0)

    /**
     * If the activity is absent, the count still changes but no flag is touched.
     */
    private val window get() = eloActivity.activity?.window

    fun keepScreenOn() {
        val from = keepScreenOnCount.get()
        logger.debug { "keepScreenOn: $from -> ${from + 1}" }
        if (keepScreenOnCount.getAndIncrement() == 0) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun allowScreenOff() {
        val from = keepScreenOnCount.get()
        logger.debug { "allowScreenOff: $from -> ${from - 1}" }
        if (keepScreenOnCount.decrementAndGet() == 0) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

}
