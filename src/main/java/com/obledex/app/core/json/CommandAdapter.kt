/*
 * Reads and writes Command objects whose data payload is decoded by an adapter chosen by the
 * command name. fromJson first looks ahead for the name on a peeked copy, then reads the object
 * for real, so "data" may come before "name". Unregistered names fall back to a generic Map for
 * data.
 */
package com.obledex.app.core.json

import com.obledex.app.core.session.api.Command
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter

/**
 * Expects to parse and write json command the following format:
 *    {
 *        "name": "<commandName>",
 *        "version": "<version>",
 *        "commandId": "<commandId>",
 *        "data": <commandData> (optional)
 *    }
 */
class CommandAdapter(
        private val nameDataAdapterMap: Map<String, JsonAdapter<Any>>,
        private val moshi: Moshi
) : JsonAdapter<Command>() {

    /**
     * The order here fixes the indexes used in both when blocks: 0 name, 1 version, 2 commandId, 3
     * data.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of(NAME_FIELD, VERSION_FIELD, COMMAND_ID_FIELD, DATA_FIELD)

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): Command {
        val name: String = peekName(reader) ?: throw IllegalArgumentException(
                "missing \"$NAME_FIELD\" property in command"
        )

        reader.beginObject()
        var version: String? = null
        var commandId: String? = null
        var data: Any? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The name was already read by peekName, so it is skipped here.
                0    -> reader.skipValue()
                1    -> version = reader.nextString()
                2    -> commandId = reader.nextString()
                // An unregistered name still yields data, as a generic Map.
                3    -> data = (nameDataAdapterMap[name] ?:
                               moshi.adapter<Map<*, *>>()).fromJson(reader)
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Version and commandId are required; a missing one throws after the whole object is
        // consumed.
        if (version == null) {
            throw IllegalArgumentException(
                    "missing \"$VERSION_FIELD\" property in command"
            )
        }
        if (commandId == null) {
            throw IllegalArgumentException(
                    "missing \"$COMMAND_ID_FIELD\" property in command"
            )
        }

        return Command(name, version, commandId, data)
    }

    /**
     * Works on a peeked copy closed by use, so the real reader is not advanced; returns null if
     * the object has no name field.
     */
    private fun peekName(reader: JsonReader): String? {
        return reader.peekJson().use {
            // Lets the peeked copy skip unknown names even when the real reader is set to fail on
            // them.
            it.setFailOnUnknown(false)
            it.beginObject()
            var name: String? = null
            while (it.hasNext()) {
                when (it.selectName(options)) {
                    0    -> {
                        name = it.nextString()
                        // Stops at the first name; the rest of the copy is not read.
                        break
                    }
                    1, 2, 3 -> it.skipValue()
                    else -> {
                        it.skipName()
                        it.skipValue()
                    }
                }
            }
            name
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, command: Command?) {
        if (command == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()

        writer.name(NAME_FIELD).value(command.name)
        writer.name(VERSION_FIELD).value(command.version)
        writer.name(COMMAND_ID_FIELD).value(command.commandId)

        val data: Any? = command.data

        // A null payload omits the data field entirely.
        if (data != null) {
            writer.name(DATA_FIELD)
            // For writing, a Map payload with an unregistered name uses the generic Map adapter;
            // any other unregistered payload throws.
            @Suppress("UNCHECKED_CAST") val adapter: JsonAdapter<Any> = nameDataAdapterMap[command.name]
                    ?: if (data is Map<*, *>) moshi.adapter<Map<*, *>>() as JsonAdapter<Any> else throw IllegalArgumentException("no adapter for data class ${data.javaClass.simpleName}")

            adapter.toJson(writer, data)
        }

        writer.endObject()
    }

    private companion object {
        private const val NAME_FIELD = "name"
        private const val VERSION_FIELD = "version"
        private const val COMMAND_ID_FIELD = "commandId"
        private const val DATA_FIELD = "data"
    }
}
