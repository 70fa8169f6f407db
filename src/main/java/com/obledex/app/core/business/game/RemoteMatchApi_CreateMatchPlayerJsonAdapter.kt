/*
 * Converts CreateMatchPlayer to and from a JSON object with five keys, reusing one nullable string
 * adapter for userId, wildcardId and npcId. Every property here clears a bit, so reading tracks in
 * mask0 which of the five keys appeared. It builds the object directly only when all five were
 * present; otherwise it uses the cached defaults constructor. Writing emits all five keys in
 * options order.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.game.model.PlayerType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [RemoteMatchApi.CreateMatchPlayer].
 */
class RemoteMatchApi_CreateMatchPlayerJsonAdapter(moshi: Moshi) : JsonAdapter<CreateMatchPlayer>() {
    /**
     * Cached defaults constructor, looked up on the first read that lacks at least one key.
     */
    @Volatile
    private var constructorRef: Constructor<CreateMatchPlayer>? = null

    /**
     * The index in this list is both the when branch and the mask bit: type is bit 0x1 and npcId
     * is bit 0x10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "userId", "aiLevel", "wildcardId", "npcId")
    private val playerTypeAdapter: JsonAdapter<PlayerType> = moshi.adapter(PlayerType::class.java, emptySet(), "type")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "userId")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "aiLevel")

    override fun fromJson(reader: JsonReader): CreateMatchPlayer {
        var type: PlayerType? = null
        var userId: String? = null
        var aiLevel: Int? = null
        var wildcardId: String? = null
        var npcId: String? = null
        // A cleared bit marks a property with a default value that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // type rejects an explicit null, yet an absent type raises no error here. Its
                    // bit stays set and null is handed to the defaults constructor.
                    type = playerTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    userId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    aiLevel = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    wildcardId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    npcId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with bits 0x1 through 0x10 (together 31) cleared. An object lacking only
        // aiLevel leaves mask0 at -28 and takes the reflective path. The cast below cannot fail,
        // because reaching this branch means the type key was read and its null check passed.
        if (mask0 == -32) {
            // All properties were present
            return CreateMatchPlayer(
                type = type as PlayerType,
                userId = userId,
                aiLevel = aiLevel,
                wildcardId = wildcardId,
                npcId = npcId
            )
        }
        // Use the synthetic defaults constructor so missing properties keep their default values
        val localConstructor: Constructor<CreateMatchPlayer> = this.constructorRef
            ?: CreateMatchPlayer::class.java.getDeclaredConstructor(
                PlayerType::class.java, String::class.java, Int::class.javaObjectType, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Arguments follow the parameter types listed above: the five properties, then mask0, then
        // null for the marker parameter. A set bit in mask0 makes that property take its default.
        return localConstructor.newInstance(type, userId, aiLevel, wildcardId, npcId, mask0, null)
    }

    /**
     * Writes all five keys; null ones are kept or dropped according to the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: CreateMatchPlayer?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type"); playerTypeAdapter.toJson(writer, value_.type)
        writer.name("userId"); nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("aiLevel"); nullableIntAdapter.toJson(writer, value_.aiLevel)
        writer.name("wildcardId"); nullableStringAdapter.toJson(writer, value_.wildcardId)
        writer.name("npcId"); nullableStringAdapter.toJson(writer, value_.npcId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RemoteMatchApi.CreateMatchPlayer)"
}
