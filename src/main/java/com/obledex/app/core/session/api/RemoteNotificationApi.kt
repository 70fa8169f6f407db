/*
 * Defines the command and event names for the push-notification session channel, and maps each
 * name to the payload class used to read or write its data. Both maps are keyed by enum constant
 * names, so renaming a constant changes the wire string. Only EnablePushNotifications has a
 * command payload class. Moshi setup goes straight to defaultInitMoshi, and adapters adds nothing
 * extra.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

object RemoteNotificationApi : RemoteSessionApi {

    const val TYPE_FCM = "FCM"

    enum class Command {
        EnablePushNotifications,
        DisablePushNotifications
    }


    enum class Event {
        PushNotificationsEnabled,
        PushNotificationsDisabled
    }
    /**
     * The lone optional dummy field gives each event a payload class that can be empty. An empty
     * JSON object decodes to dummy = null.
     */
    @JsonClass(generateAdapter=true)
    data class PushNotificationsEnabledData(val dummy: Boolean? = null)
    @JsonClass(generateAdapter=true)
    data class PushNotificationsDisabledData(val dummy: Boolean? = null)

    /**
     * All three fields are non-null, so the matching adapter rejects a JSON null or a missing key
     * for any of them.
     */
    @JsonClass(generateAdapter=true)
    data class EnablePushNotificationsData(val type: String, val token: String, val locale: String)

    override val commandDataMap: Map<String, Class<*>> = mapOf(
        Command.EnablePushNotifications.name to EnablePushNotificationsData::class.java,
    )

    override val eventDataMap: Map<String, Class<*>> = mapOf(
        Event.PushNotificationsEnabled.name to PushNotificationsEnabledData::class.java,
        Event.PushNotificationsDisabled.name to PushNotificationsDisabledData::class.java,
    )

    /**
     * The getter builds a new empty map on each access.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>>
        get() = mapOf()

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
    }
}
