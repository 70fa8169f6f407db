/*
 * Converts between JSON objects and ChatMessagePayload.MatchResult values with Moshi, covering
 * match identity, round counters, the player list and user references. fromJson collects each key
 * into a local variable with the typed adapters below and skips unknown keys. It then builds the
 * result directly or through a cached reflected default-arguments constructor. Which one it uses
 * depends on whether userReferences appeared. maxRounds is the only field allowed to be null, so
 * it is read and written with the nullable int adapter. Every other field must be present and
 * non-null.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatMessagePayload_MatchResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChatMessagePayload.MatchResult>() {
    /**
     * selectName returns positions in this list. The when branches in fromJson rely on this order,
     * for example 2 for maxRounds and 6 for userReferences.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "maxRounds",
            "gameId", "matchCount", "players", "userReferences")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "matchId")

    /**
     * round and matchCount share this primitive int adapter. maxRounds uses the nullable one below
     * instead.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "round")

    /**
     * This boxed-Integer adapter accepts a JSON null, so "maxRounds": null yields null rather than
     * an error.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "maxRounds")

    private val listOfPlayerPayloadAdapter:
            JsonAdapter<List<ChatMessagePayload.MatchResult.PlayerPayload>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ChatMessagePayload.MatchResult.PlayerPayload::class.java), emptySet(), "players")

    private val mapOfIntUserReferenceAdapter:
            JsonAdapter<Map<Int, ChatMessagePayload.UserReference>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
            ChatMessagePayload.UserReference::class.java), emptySet(), "userReferences")

    @Volatile
    private var constructorRef: Constructor<ChatMessagePayload.MatchResult>? = null

    /**
     * 21 characters for "GeneratedJsonAdapter(", plus 30 for "ChatMessagePayload.MatchResult",
     * plus 1 for ')' makes exactly 52.
     */
    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("ChatMessagePayload.MatchResult").append(')')
        }

    override fun fromJson(reader: JsonReader): ChatMessagePayload.MatchResult {
        var matchId: String? = null
        var round: Int? = null
        var maxRounds: Int? = null
        var gameId: String? = null
        var matchCount: Int? = null
        var players: List<ChatMessagePayload.MatchResult.PlayerPayload>? = null
        var userReferences: Map<Int, ChatMessagePayload.UserReference>? = null
        // All bits start set, meaning "use the default". Only bit 6, for userReferences, is ever
        // cleared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // An unrecognised key and its entire value, even a nested object, are
                    // discarded.
                    reader.skipValue()
                }
                0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
                        "matchId", reader)
                1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round",
                        "round", reader)
                // maxRounds has no mask bit. If it is absent or null, null is passed to the
                // constructor explicitly.
                2 -> maxRounds = nullableIntAdapter.fromJson(reader)
                3 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId",
                        "gameId", reader)
                4 -> matchCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "matchCount", "matchCount", reader)
                // An explicit null list throws. An empty JSON array is accepted as an empty list.
                5 -> players = listOfPlayerPayloadAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("players", "players", reader)
                6 -> {
                    userReferences = mapOfIntUserReferenceAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userReferences", "userReferences", reader)
                    // userReferences is constructor parameter 6, so clearing 0x40 leaves the mask
                    // equal to ~0x40, which is -65.
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Equality holds only after the userReferences branch ran, and then the ordinary
        // constructor is enough.
        if (mask == 0xffffffbf.toInt()) {
            // The missingProperty checks run only after the whole object has been consumed. So a
            // missing key is reported even when it would have come last.
            return ChatMessagePayload.MatchResult(
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                maxRounds = maxRounds,
                gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                matchCount = matchCount ?: throw Util.missingProperty("matchCount",
                        "matchCount", reader),
                players = players ?: throw Util.missingProperty("players", "players", reader),
                userReferences = userReferences as Map<Int, ChatMessagePayload.UserReference>
            )
        } else {
            // Parameter types must match the declaration exactly. maxRounds is the boxed Integer,
            // and the trailing int and marker carry the default mask.
            val localConstructor: Constructor<ChatMessagePayload.MatchResult> =
                this.constructorRef ?:
                ChatMessagePayload.MatchResult::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
                Int::class.javaPrimitiveType, List::class.java, Map::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The mask is still -1, so bit 6 makes the constructor substitute the class's default
            // for the null userReferences.
            return localConstructor.newInstance(
                matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round ?: throw Util.missingProperty("round", "round", reader),
                maxRounds,
                gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                matchCount ?: throw Util.missingProperty("matchCount", "matchCount", reader),
                players ?: throw Util.missingProperty("players", "players", reader),
                userReferences,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ChatMessagePayload.MatchResult?) {
        if (value_ == null) {
            // Nulls are refused here. Nullable payloads need the nullSafe() wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("round")
        intAdapter.toJson(writer, value_.round)
        writer.name("maxRounds")
        // A null maxRounds goes through the nullable adapter instead of throwing.
        nullableIntAdapter.toJson(writer, value_.maxRounds)
        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)
        writer.name("matchCount")
        intAdapter.toJson(writer, value_.matchCount)
        writer.name("players")
        listOfPlayerPayloadAdapter.toJson(writer, value_.players)
        writer.name("userReferences")
        // The map adapter writes each Int key as a JSON name string, because JSON object keys can
        // only be strings.
        mapOfIntUserReferenceAdapter.toJson(writer, value_.userReferences)
        writer.endObject()
    }
}
