/*
 * A Moshi factory that supplies CommandAdapter for the Command type, turning a
 * command-name-to-class map into a map of ready adapters.
 */
package com.obledex.app.core.json

import com.obledex.app.core.session.api.Command
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapter
import java.lang.reflect.Type

class CommandAdapterFactory(private val nameDataMap: Map<String, Class<*>>) : JsonAdapter.Factory {

    @OptIn(ExperimentalStdlibApi::class)
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try other factories for non-Command types.
        if (Types.getRawType(type) != Command::class.java)
            return null

        // Adapters are resolved once per create call, not per command read.
        val nameDataAdapterMap = nameDataMap.entries.map { nameDataTypeEntry ->
            @Suppress("UNCHECKED_CAST")
            val dataAdapter = (moshi.adapter<Any>(nameDataTypeEntry.value)
                    ?: moshi.adapter<Map<String, Any>>()) as JsonAdapter<Any>
            nameDataTypeEntry.key to dataAdapter
        }.toMap()

        return CommandAdapter(nameDataAdapterMap, moshi)
    }
}
