/*
 * Describes the session API for mail address settings: which events it receives, which payload
 * class each event's data is parsed into, and the data shapes used to read and update an address.
 * Moshi setup is passed unchanged to defaultInitMoshi, with no extra adapters and no command
 * payload classes registered.
 */
package com.obledex.app.feature.settings.data.remote

import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.SerializeNulls
import com.obledex.app.core.session.api.defaultInitMoshi
import com.obledex.app.feature.settings.data.model.remote.RemoteMailAddress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemoteMailApi : RemoteSessionApi {
    override val commandDataMap = emptyMap<String, Class<*>>()
    /**
     * The keys are the same strings as the EventName values, and both events carry a nullable
     * RemoteMailAddress.
     */
    override val eventDataMap =
        mapOf(
            "MailAddress" to MailAddressData::class.java,
            "MailAddressUpdated" to MailAddressUpdatedData::class.java,
        )
    override val adapters = emptyMap<Class<*>, JsonAdapter<*>>()

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
    }

    /**
     * No entry in commandDataMap corresponds to these names.
     */
    enum class CommandName {
        GetMailAddress,
        UpdateMailAddress,
    }

    enum class EventName {
        MailAddress,
        MailAddressUpdated,
    }

    @JsonClass(generateAdapter = true)
    data class UpdateMailAddressData(
        val address: String?,
        val marketingOptIn: Boolean?,
    ) : SerializeNulls

    @JsonClass(generateAdapter = true)
    data class MailAddressData(
        val address: RemoteMailAddress?,
    )

    @JsonClass(generateAdapter = true)
    data class MailAddressUpdatedData(
        val address: RemoteMailAddress?,
    )
}
