/*
 * Converts between JSON objects and ChatMessagePayload.MatchOffer values with Moshi. fromJson
 * reads the keys in any order into local variables and fills them through the shared string, int
 * and map adapters. It then picks a constructor: the ordinary one when userReferences was present,
 * or a reflected default-arguments constructor, cached in constructorRef, when it was absent.
 * toJson writes all five fields back in one fixed order. A missing or null required field throws a
 * JsonDataException that names the field.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatMessagePayload_MatchOfferJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChatMessagePayload.MatchOffer>() {
    /**
     * The position of each name is the index that selectName returns, so the order here must match
     * the branches in fromJson: 0 is matchOfferId and 4 is userReferences.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchOfferId",
            "packageId", "minPlayerCount", "maxPlayerCount", "userReferences")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "matchOfferId")

    /**
     * Both player counts share this adapter. It is built for the primitive int type, so a count
     * can never legitimately be null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "minPlayerCount")

    private val mapOfIntUserReferenceAdapter:
            JsonAdapter<Map<Int, ChatMessagePayload.UserReference>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
            ChatMessagePayload.UserReference::class.java), emptySet(), "userReferences")

    @Volatile
    private var constructorRef: Constructor<ChatMessagePayload.MatchOffer>? = null

    /**
     * The initial capacity equals the exact result length: 21 characters for
     * "GeneratedJsonAdapter(", 29 for the type name and 1 for ')', which gives 51.
     */
    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("ChatMessagePayload.MatchOffer").append(')')
        }

    override fun fromJson(reader: JsonReader): ChatMessagePayload.MatchOffer {
        var matchOfferId: String? = null
        var packageId: String? = null
        var minPlayerCount: Int? = null
        var maxPlayerCount: Int? = null
        var userReferences: Map<Int, ChatMessagePayload.UserReference>? = null
        // Every bit starts set, which tells the default-arguments constructor to use a parameter's
        // default. Clearing bit n marks parameter n as supplied from JSON.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their whole value, so extra fields
                    // from the server do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws at once. If the key repeats, the later value
                    // wins.
                    matchOfferId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "matchOfferId", "matchOfferId", reader)
                }
                1 -> {
                    packageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "packageId", "packageId", reader)
                }
                2 -> {
                    minPlayerCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "minPlayerCount", "minPlayerCount", reader)
                }
                3 -> {
                    maxPlayerCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "maxPlayerCount", "maxPlayerCount", reader)
                }
                4 -> {
                    userReferences = mapOfIntUserReferenceAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userReferences", "userReferences", reader)
                    // userReferences is constructor parameter 4, so clearing bit 0x10 records that
                    // it was given.
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Only bit 4 can be cleared, so equality with ~0x10 means userReferences was read and the
        // plain constructor can be used.
        if (mask == 0xffffffef.toInt()) {
            // The cast cannot fail here, because the mask proves userReferences was assigned a
            // non-null map.
            return ChatMessagePayload.MatchOffer(
                matchOfferId = matchOfferId ?: throw Util.missingProperty("matchOfferId",
                        "matchOfferId", reader),
                packageId = packageId ?: throw Util.missingProperty("packageId", "packageId",
                        reader),
                minPlayerCount = minPlayerCount ?: throw Util.missingProperty("minPlayerCount",
                        "minPlayerCount", reader),
                maxPlayerCount = maxPlayerCount ?: throw Util.missingProperty("maxPlayerCount",
                        "maxPlayerCount", reader),
                userReferences = userReferences as Map<Int, ChatMessagePayload.UserReference>
            )
        } else {
            // This constructor takes the five fields, then the int mask, then a marker argument.
            // Here the mask is still -1, so bit 4 is set and the class default replaces the null
            // userReferences.
            val localConstructor: Constructor<ChatMessagePayload.MatchOffer> =
                this.constructorRef ?:
                ChatMessagePayload.MatchOffer::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // The required fields are still checked for presence first. Only userReferences may be
            // null here, because its set mask bit makes the constructor ignore it.
            return localConstructor.newInstance(
                matchOfferId ?: throw Util.missingProperty("matchOfferId", "matchOfferId", reader),
                packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
                minPlayerCount ?: throw Util.missingProperty("minPlayerCount", "minPlayerCount",
                        reader),
                maxPlayerCount ?: throw Util.missingProperty("maxPlayerCount", "maxPlayerCount",
                        reader),
                userReferences,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ChatMessagePayload.MatchOffer?) {
        if (value_ == null) {
            // Null values are rejected here. Nullable payloads must go through a nullSafe()
            // wrapper of this adapter.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are always written, in the same order as the options list.
        writer.beginObject()
        writer.name("matchOfferId")
        stringAdapter.toJson(writer, value_.matchOfferId)
        writer.name("packageId")
        stringAdapter.toJson(writer, value_.packageId)
        writer.name("minPlayerCount")
        intAdapter.toJson(writer, value_.minPlayerCount)
        writer.name("maxPlayerCount")
        intAdapter.toJson(writer, value_.maxPlayerCount)
        writer.name("userReferences")
        mapOfIntUserReferenceAdapter.toJson(writer, value_.userReferences)
        writer.endObject()
    }
}
