/*
 * Fetches the daily streak reward configuration and claims the day's reward by sending commands
 * through the shared session manager. Each call awaits the event the manager returns and unwraps
 * its data into a plain model.
 */
package com.obledex.app.feature.dailystreak.data.datasource

import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.dailystreak.data.model.RemoteDailyStreakConfig

class RemoteDailyStreakDataSource(
    private val sessionManager: SessionManager,
) {

    /**
     * The config id goes in the command data. The returned event's data is cast to the expected
     * config type, so a reply of another type throws ClassCastException instead of returning.
     */
    suspend fun getDailyStreakConfig(configId: String): RemoteDailyStreakConfig {
        val event = sessionManager.invoke(
            Command(
                enum = RemoteDailyStreakApi.CommandName.GetDailyStreakConfig,
                data = RemoteDailyStreakApi.GetDailyStreakConfigData(
                    configId = configId,
                ),
            ),
            false,
            RemoteDailyStreakApi.DailyStreakConfigData::class
        )
        return TypedEvent(event, event.data as RemoteDailyStreakApi.DailyStreakConfigData).data.config
    }

    /**
     * Sends EloClock's timezone offset with the claim and returns the updated user carried in the
     * reply.
     */
    suspend fun claimDailyStreakReward(): User {
        val event = sessionManager.invoke(
            Command(
                enum = RemoteDailyStreakApi.CommandName.ClaimDailyStreakReward,
                data = RemoteDailyStreakApi.ClaimDailyStreakRewardData(
                    timezoneOffset = EloClock.timezoneOffset
                ),
            ),
            false,
            RemoteUserApi.UserUpdatedData::class,
        )
        return TypedEvent(event, event.data as RemoteUserApi.UserUpdatedData).data.user
    }
}
