/*
 * Converts Move to and from JSON by hand with Moshi. Each field gets a delegate adapter built once
 * in the constructor. fromJson matches keys against a prebuilt option table, reads them into local
 * variables, and then builds the Move. toJson writes all seven keys in a fixed order. A missing
 * type fails, a missing index falls back to 0, and a missing creationDate falls back to the
 * current time.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

class MoveJsonAdapter(moshi: Moshi) : JsonAdapter<Move>() {
    /**
     * Key order here fixes the positions that selectName returns, so it must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "index", "type", "playerIndex", "info", "secret", "shareSecret", "creationDate"
    )

    /**
     * The last argument to moshi.adapter only labels the field in error messages.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "index")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    /**
     * Uses the boxed Integer type so a JSON null can come back as a null playerIndex.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "playerIndex")

    /**
     * Shared by info and secret. Their values go through Moshi's Object adapter, so JSON numbers
     * inside them come back as Double.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java),
            emptySet(),
            "info"
        )

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "shareSecret"
        )

    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter(Date::class.java, emptySet(), "creationDate")

    override fun toString(): String = "GeneratedJsonAdapter(Move)"

    override fun fromJson(reader: JsonReader): Move {
        var index = 0
        var moveType: String? = null
        var playerIndex: Int? = null
        var moveInfo: Map<String, Any>? = null
        var moveSecret: Map<String, Any>? = null
        var shareSecret: List<Int>? = null
        var creationDate: Date? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option position, or -1 for an unknown key, which falls
            // through to else.
            when (reader.selectName(options)) {
                0 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "index", "index",
                    reader
                )
                1 -> moveType =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                // A null here is accepted and kept, unlike for type and creationDate.
                2 -> playerIndex = nullableIntAdapter.fromJson(reader)
                3 -> moveInfo = nullableMapOfStringAnyAdapter.fromJson(reader)
                4 -> moveSecret = nullableMapOfStringAnyAdapter.fromJson(reader)
                5 -> shareSecret = nullableListOfIntAdapter.fromJson(reader)
                // An explicit null throws here, while an absent key is later replaced by the
                // current time.
                6 -> creationDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "creationDate",
                    "creationDate", reader
                )
                else -> {
                    // Both the name and its value must be skipped so the reader stays aligned on
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"type":"draw"} yields index 0, null optional fields and a creationDate of now,
        // while {} throws missingProperty for type.
        return Move(
            index = index,
            type = moveType ?: throw Util.missingProperty("type", "type", reader),
            playerIndex = playerIndex,
            info = moveInfo,
            secret = moveSecret,
            shareSecret = shareSecret,
            creationDate = creationDate ?: Date()
        )
    }

    /**
     * A null Move is refused, so callers that want null output must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Move?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value.index)

        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        writer.name("playerIndex")
        // Null optional fields are still handed to their adapters, and the writer's serializeNulls
        // setting decides whether the key appears.
        nullableIntAdapter.toJson(writer, value.playerIndex)

        writer.name("info")
        nullableMapOfStringAnyAdapter.toJson(writer, value.info)

        writer.name("secret")
        nullableMapOfStringAnyAdapter.toJson(writer, value.secret)

        writer.name("shareSecret")
        nullableListOfIntAdapter.toJson(writer, value.shareSecret)

        writer.name("creationDate")
        dateAdapter.toJson(writer, value.creationDate)

        writer.endObject()
    }
}
