/*
 * Reports ad revenue to the session layer: reportAdRevenue maps the AdReason to a name string,
 * wraps it with the amount and currency in ReportAdRevenueData, and sends a ReportAdRevenue
 * command that awaits an AckData reply.
 */
package com.obledex.app.feature.tracking.data

import com.obledex.app.advertisement.domain.models.AdReason
import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.invoke

class RemoteReportingDataSource(
    private val sessionManager: SessionManager,
) {
    suspend fun reportAdRevenue(revenueMicros: Int, currencyCode: String, reason: AdReason) {
        val reasonStr = when (reason) {
            AdReason.EarnJewels -> "EarnJewels"
            AdReason.PlayTime -> "PlayTime"
        }
        sessionManager.invoke<AckData>(
            command = Command("ReportAdRevenue", data = ReportAdRevenueData(revenueMicros, currencyCode, reasonStr)),
        )
    }

    companion object {
        /**
         * Pairs the command name with its payload class, and the key matches the name sent by
         * reportAdRevenue.
         */
        fun commandDataMap(): Map<String, Class<*>> = mapOf("ReportAdRevenue" to ReportAdRevenueData::class.java)
    }
}
