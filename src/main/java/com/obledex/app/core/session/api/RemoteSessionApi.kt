/*
 * Defines what each remote session API hands to the shared JSON setup: name-to-payload-class maps
 * for commands and events, extra adapters, and an initMoshi hook. defaultInitMoshi merges an API's
 * maps into the shared ones and registers its adapters.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.json.addAdapters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

interface RemoteSessionApi {

    val commandDataMap: Map<String, Class<*>>
    val eventDataMap: Map<String, Class<*>>
    val adapters: Map<Class<*>, JsonAdapter<*>>

    fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    )
}

/**
 * The shared maps are the mutable ones that MoshiJsonUtils hands to initMoshi.
 */
@Suppress("UNCHECKED_CAST")
internal fun RemoteSessionApi.defaultInitMoshi(
    builder: Moshi.Builder,
    commandDataMap: Map<String, Class<*>>,
    eventDataMap: Map<String, Class<*>>,
) {
    (commandDataMap as MutableMap<String, Class<*>>).putAll(this.commandDataMap)
    (eventDataMap as MutableMap<String, Class<*>>).putAll(this.eventDataMap)
    // putAll replaces an existing entry with the same name, so the API merged last wins on a
    // clash.
    builder.addAdapters(this.adapters)
}
