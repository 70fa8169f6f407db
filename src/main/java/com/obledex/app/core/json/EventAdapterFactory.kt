/*
 * Gives Moshi an EventAdapter whenever an Event adapter is requested, first resolving a payload
 * adapter for each name-to-class entry in nameDataMap.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.obledex.app.core.json

import com.obledex.app.core.session.api.Event
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapter
import java.lang.reflect.Type

internal class EventAdapterFactory(
    private val nameDataMap: Map<String, Class<*>>
) : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try its other factories for every non-Event type.
        if (Types.getRawType(type) != Event::class.java) return null
        // Payload adapters are looked up again on each create call, using the Moshi passed in.
        val nameDataAdapterMap: Map<String, JsonAdapter<Any?>> =  nameDataMap.mapValues { jsonAdapter(moshi, it) }
        return  EventAdapter(nameDataAdapterMap, moshi)
    }

    /**
     * Falls back to a Map<String, Any> adapter when the class lookup yields null.
     */
    private fun jsonAdapter(moshi: Moshi, it: Map.Entry<String, Class<*>>): JsonAdapter<Any?> =
        (moshi.adapter<Any?>(it.value as Type)
            ?: moshi.adapter<Map<String, Any>>()) as JsonAdapter<Any?> //fallback to Map
}
