/*
 * Converts events between JSON and Event objects, choosing how to handle the data payload by the
 * event's name. fromJson looks ahead with peekName to learn the name, because data may come before
 * name in the object. It then reads the real object once. Payload adapters come from
 * nameDataAdapterMap; names without one use a generic Map.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.obledex.app.core.json

import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Event
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import kotlin.io.use

internal class EventAdapter(
    private val nameDataAdapterMap: Map<String, JsonAdapter<Any?>>,
    private val moshi: Moshi
) : JsonAdapter<Event>() {
    /**
     * selectName returns indexes 0 to 4 in this order, and both fromJson and peekName match on
     * those positions.
     */
    private val options = JsonReader.Options.of("name", "version", "commandReference", "correlationId", "data")

    override fun fromJson(reader: JsonReader): Event {
        val eventName = peekName(reader)
            ?: throw IllegalArgumentException("missing \"name\" property in event")
        var version: String? = null
        var commandReference: String? = null
        var correlationId: String? = null
        var data: Any? = null

        reader.readObject {
            when (reader.selectName(options)) {
                // The name was already taken by the look-ahead, so its value is only skipped here.
                0 -> reader.skipValue()
                1 -> version = reader.nextString()
                2 -> {
                    // Accepts a string or JSON null; nextNull returns null and fails on any other
                    // token.
                    commandReference = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                }
                3 -> {
                    correlationId = if (reader.peek() == JsonReader.Token.STRING) reader.nextString() else reader.nextNull()
                }
                4 -> {
                    val adapter = nameDataAdapterMap[eventName]
                    val token = reader.peek()
                    // Branch order matters: a JSON null stays null even when an adapter exists,
                    // and an unmapped Ack payload is thrown away and replaced by AckData.
                    data = when {
                        token == JsonReader.Token.NULL -> reader.nextNull()
                        adapter != null -> adapter.fromJson(reader)
                        eventName == "Ack" -> {
                            reader.skipValue()
                            AckData
                        }
                        else -> moshi.adapter<Map<*, *>>().fromJson(reader)
                    }
                }
                else -> reader.skipNameAndValue()
            }
        }
        // A missing version raises IllegalArgumentException, just as a missing name does above.
        version ?: throw IllegalArgumentException("missing \"version\" property in command")

        // An Ack whose data is absent or null still gets AckData.
        return Event(eventName, version!!, commandReference, correlationId,
            if (eventName == "Ack" && data == null) AckData else data
        )
    }

    /**
     * Works on a peekJson copy, so the main reader stays at the object start; for
     * {"data":{},"name":"Ack"} it skips data and returns "Ack", or null when there is no name.
     */
    private fun peekName(reader: JsonReader): String? =
        reader.peekJson().use { peek ->
            peek.setFailOnUnknown(false)
            peek.readObject {
                when (peek.selectName(options)) {
                    0 -> return@use peek.nextString()
                    1, 2, 3, 4 -> peek.skipValue()
                    else -> peek.skipNameAndValue()
                }
            }
            return@use null
        }

    override fun toJson(writer: JsonWriter, value: Event?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("name").value(value.name)
        writer.name("version").value(value.version)
        value.commandReference?.let { writer.name("commandReference").value(it) }
        value.correlationId?.let { writer.name("correlationId").value(it) }
        // Null references and data are left out instead of written as null; a payload with no
        // adapter for its name that is not a Map raises IllegalArgumentException.
        value.data?.let { data ->
            writer.name("data")
            val adapter = nameDataAdapterMap[value.name]
            when {
                adapter != null -> adapter.toJson(writer, data)
                data is Map<*, *> -> moshi.adapter<Map<*, *>>().toJson(writer, data)
                else -> throw IllegalArgumentException("no adapter for data class ${data::class.java.simpleName}")
            }
        }
        writer.endObject()
    }

}
