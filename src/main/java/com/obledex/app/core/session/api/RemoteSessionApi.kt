package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Each API exposes name-to-class maps for commands and events, which initMoshi receives when
 * adapters are registered.
 */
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
