/*
 * Reads and writes PlaySoundData JSON objects with Moshi, using one delegate adapter per property
 * type. Reading collects each known key into a local and skips unknown keys. It then calls the
 * constructor directly, since the class declares no defaults: id and file are required, while
 * absent optional keys become null. Writing emits all six properties in declaration order.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for PlaySoundData.
 */
class PlaySoundDataJsonAdapter(moshi: Moshi) : JsonAdapter<PlaySoundData>() {

    /**
     * Positions in this list are the numbers matched by the branches in fromJson, so the two must
     * stay in the same order.
     */
    private val options = JsonReader.Options.of("id", "file", "type", "startTime", "duration", "options")

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "file")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "type")
    private val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "startTime")
    private val nullableSoundOptionsAdapter = moshi.adapter<SoundOptions?>(SoundOptions::class.java, emptySet(), "options")

    override fun toString(): String = "GeneratedJsonAdapter(PlaySoundData)"

    override fun fromJson(reader: JsonReader): PlaySoundData {
        reader.beginObject()
        var id: Int? = null
        var file: String? = null
        var type: String? = null
        var startTime: Long? = null
        var duration: Long? = null
        var opts: SoundOptions? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for id or file fails immediately, while a missing key fails only
                // after the whole object has been read.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> file = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("file_", "file", reader)
                2 -> type = nullableStringAdapter.fromJson(reader)
                3 -> startTime = nullableLongAdapter.fromJson(reader)
                4 -> duration = nullableLongAdapter.fromJson(reader)
                // The local is named opts so it does not shadow the options field, which holds the
                // key list used by selectName in the loop.
                5 -> opts = nullableSoundOptionsAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Duplicate keys leave the last value read; optional keys never seen are passed as null.
        return PlaySoundData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            file = file ?: throw Util.missingProperty("file_", "file", reader),
            type = type,
            startTime = startTime,
            duration = duration,
            options = opts,
        )
    }

    override fun toJson(writer: JsonWriter, value: PlaySoundData?) {
        // A null value is rejected rather than written as JSON null; callers needing that wrap the
        // adapter with nullSafe.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value.id)
        writer.name("file"); stringAdapter.toJson(writer, value.file)
        writer.name("type"); nullableStringAdapter.toJson(writer, value.type)
        writer.name("startTime"); nullableLongAdapter.toJson(writer, value.startTime)
        writer.name("duration"); nullableLongAdapter.toJson(writer, value.duration)
        writer.name("options"); nullableSoundOptionsAdapter.toJson(writer, value.options)
        writer.endObject()
    }
}
