/*
 * Declares the daily-streak commands and event for a session API, maps each wire name to the
 * payload class Moshi decodes, and passes Moshi setup to defaultInitMoshi. The wire names come
 * from enum constant names, so renaming a constant changes the string key the other side must send
 * or expect.
 */
package com.obledex.app.feature.dailystreak.data.datasource

import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.obledex.app.feature.dailystreak.data.model.RemoteDailyStreakConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemoteDailyStreakApi : RemoteSessionApi {

    enum class CommandName {
        GetDailyStreakConfig,
        ClaimDailyStreakReward,
    }

    enum class EventName {
        DailyStreakConfig,
    }

    @JsonClass(generateAdapter = true)
    data class GetDailyStreakConfigData(val configId: String)

    @JsonClass(generateAdapter = true)
    data class ClaimDailyStreakRewardData(val timezoneOffset: Int)

    @JsonClass(generateAdapter = true)
    data class DailyStreakConfigData(val config: RemoteDailyStreakConfig)

    /**
     * This map is rebuilt on every read, and its keys are exact constant names such as
     * "GetDailyStreakConfig", so a payload is matched only when the incoming name matches exactly.
     */
    override val commandDataMap: Map<String, Class<*>>
        get() = mapOf(
            CommandName.GetDailyStreakConfig.name to GetDailyStreakConfigData::class.java,
            CommandName.ClaimDailyStreakReward.name to ClaimDailyStreakRewardData::class.java,
        )

    override val eventDataMap: Map<String, Class<*>>
        get() = mapOf(
            EventName.DailyStreakConfig.name to DailyStreakConfigData::class.java,
        )

    /**
     * The map is empty, so this API registers no custom adapters of its own.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>>
        get() = emptyMap()

    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) =
        defaultInitMoshi(builder, commandDataMap, eventDataMap)

}
