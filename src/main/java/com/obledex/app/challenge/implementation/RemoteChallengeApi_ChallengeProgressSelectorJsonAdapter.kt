/*
 * Converts ChallengeProgressSelector objects to and from a JSON object with "userId" and
 * "challengeId" fields using Moshi. Reading matches each name against a fixed options table and
 * hands the value to a string adapter. It also records in a bit mask whether "challengeId"
 * appeared. When it did, the plain constructor is called; otherwise a constructor found by
 * reflection lets Kotlin apply the default for challengeId, and that constructor is cached across
 * calls. Writing emits both fields in a fixed order.
 */
package com.obledex.app.challenge.implementation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteChallengeApi_ChallengeProgressSelectorJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteChallengeApi.ChallengeProgressSelector>() {
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "challengeId")

    /**
     * This adapter does not accept null, so a JSON null for "userId" makes fromJson throw instead
     * of storing null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "challengeId")

    /**
     * Holds the reflective constructor, stored by the first read that lacks "challengeId". It is
     * volatile so other threads see the stored reference; two racing threads may both look it up
     * and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteChallengeApi.ChallengeProgressSelector>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"RemoteChallengeApi.ChallengeProgressSelector"})"

    override fun fromJson(reader: JsonReader): RemoteChallengeApi.ChallengeProgressSelector {
        var constructorRef = this.constructorRef

        var userId: String? = null

        var challengeId: String? = null

        // The mask starts at -1, so every bit is set and every defaultable parameter still takes
        // its default; bit 1 stays set while "challengeId" is absent.
        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields in the
                    // payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                }

                1 -> {
                    challengeId = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 marks challengeId as given, even when its value was JSON
                    // null, so the constructor default is not used in that case.
                    mask0 = (mask0 and 0XFFFFFFFD.toInt())
                }
            }
        }

        reader.endObject()
        // Example: {"userId":"u","challengeId":"c"} ends with mask 0xFFFFFFFD and takes the direct
        // constructor; {"userId":"u"} keeps -1 and goes through the reflective one.
        if (mask0 == 0XFFFFFFFD.toInt()) {
            return RemoteChallengeApi.ChallengeProgressSelector(userId ?: throw Util.missingProperty("userId",
                    "userId", reader), challengeId)
        } else {
            if (constructorRef == null) {
                constructorRef = RemoteChallengeApi.ChallengeProgressSelector::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            // The trailing null fills the marker parameter, and the mask tells the constructor
            // which parameters to replace with their defaults.
            return constructorRef.newInstance(userId ?: throw Util.missingProperty("userId", "userId",
                    reader), challengeId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.ChallengeProgressSelector?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("challengeId")
        nullableStringAdapter.toJson(writer, value_.challengeId)
        writer.endObject()
    }
}
