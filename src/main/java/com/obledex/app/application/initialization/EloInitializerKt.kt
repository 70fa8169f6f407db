package com.obledex.app.application.initialization

import com.obledex.app.SntpClient
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun initializeNtp() {
    val logger = "NTP".EloLogger()
    val dTFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    val sntpClient = SntpClient()

    // Blocks for up to 10000 ms. On failure the clock provider keeps its previous value and only a
    // warning is logged. The system property elo.ntp.host points it at another server.
    if (sntpClient.requestTime(System.getProperty("elo.ntp.host", "0.pool.ntp.org"), 10000)) {
        val ntpTime = sntpClient.currentTimeMillis()
        val sysTime = System.currentTimeMillis()
        logger.warn { "nowSys=${dTFormat.format(Date(sysTime))}" }
        logger.warn { "nowNtp=${dTFormat.format(Date(ntpTime))}" }
        EloClock.provider = sntpClient
    } else {
        logger.warn { "unable to fetch NTP time" }
    }
}
