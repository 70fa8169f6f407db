package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [ChatContext.Match].
 */
class ChatContext_MatchJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChatContext.Match>() {
    private val options = JsonReader.Options.of("type", "matchId", "round", "packageId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "round")

    @Volatile
    private var constructorRef: Constructor<ChatContext.Match>? = null

    override fun fromJson(reader: JsonReader): ChatContext.Match {
        var type: String? = null
        var matchId: String? = null
        var round: Int? = null
        var packageId: String? = null
        // -2 once "type" was read, so the default value is not needed
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the order of options. -1 means an unknown name, which is skipped
            // so extra fields do not fail parsing.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here instead of falling back to the default.
                    type = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = -2
                }

                1 -> {
                    matchId = stringAdapter.fromJson(reader)
                    if (matchId == null) throw Util.unexpectedNull("matchId", "matchId", reader)
                }

                2 -> {
                    round = intAdapter.fromJson(reader)
                    if (round == null) throw Util.unexpectedNull("round", "round", reader)
                }

                3 -> {
                    packageId = stringAdapter.fromJson(reader)
                    if (packageId == null) throw Util.unexpectedNull("packageId", "packageId", reader)
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Once type has been read, every value is known, so the primary constructor is called
        // without reflection.
        if (mask == -2) {
            return ChatContext.Match(
                type = type as String,
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader)
            )
        }
        // This constructor takes a mask and a marker so Kotlin can apply defaults. It is found by
        // reflection once and then cached, though concurrent first calls may each look it up.
        val constructor = constructorRef ?: ChatContext.Match::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Mask -1 leaves the type bit set, so the default "Match" replaces the null type. The
        // final null fills the marker parameter.
        return constructor.newInstance(
            type,
            matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
            round ?: throw Util.missingProperty("round", "round", reader),
            packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: ChatContext.Match?) {
        // Null is rejected; wrap with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("matchId")
        stringAdapter.toJson(writer, value.matchId)
        writer.name("round")
        intAdapter.toJson(writer, value.round)
        writer.name("packageId")
        stringAdapter.toJson(writer, value.packageId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ChatContext.Match)"
}
