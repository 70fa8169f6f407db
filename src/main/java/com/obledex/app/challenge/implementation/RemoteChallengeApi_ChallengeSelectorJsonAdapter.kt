/*
 * Converts ChallengeSelector to and from a JSON object with optional "active" and "challengeId"
 * fields. Each field that appears clears its own bit in a mask: bit 0 for "active" and bit 1 for
 * "challengeId". Only when both appear does fromJson call the constructor directly. In every other
 * case it calls, by reflection, the constructor that takes the mask and a marker, so Kotlin
 * supplies defaults for the fields left out; that constructor is looked up once and cached. Both
 * fields use nullable adapters, so either may be null when reading or writing.
 */
package com.obledex.app.challenge.implementation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteChallengeApi_ChallengeSelectorJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteChallengeApi.ChallengeSelector>() {
    private val options: JsonReader.Options = JsonReader.Options.of("active", "challengeId")

    /**
     * Uses the boxed Boolean type so that a JSON null can be read as null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "active")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "challengeId")

    @Volatile
    private var constructorRef: Constructor<RemoteChallengeApi.ChallengeSelector>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"RemoteChallengeApi.ChallengeSelector"})"

    override fun fromJson(reader: JsonReader): RemoteChallengeApi.ChallengeSelector {
        var constructorRef = this.constructorRef

        var active: Boolean? = null

        var challengeId: String? = null

        var mask0 = -1

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    active = nullableBooleanAdapter.fromJson(reader)
                    // Clearing bit 0 marks "active" as present, even if its value was null, so its
                    // default is then skipped.
                    mask0 = (mask0 and 0XFFFFFFFE.toInt())
                }

                1 -> {
                    challengeId = nullableStringAdapter.fromJson(reader)
                    mask0 = (mask0 and 0XFFFFFFFD.toInt())
                }
            }
        }

        reader.endObject()
        // Example: {"active":true} leaves the mask at 0xFFFFFFFE, so bit 1 is still set and the
        // reflective path fills challengeId with its default; with both keys present the mask
        // becomes 0xFFFFFFFC.
        if (mask0 == 0XFFFFFFFC.toInt()) {
            return RemoteChallengeApi.ChallengeSelector(active, challengeId)
        } else {
            if (constructorRef == null) {
                // Parameter types must match the constructor exactly: boxed Boolean, String, the
                // Int mask and the marker class.
                constructorRef = RemoteChallengeApi.ChallengeSelector::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            return constructorRef.newInstance(active, challengeId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: RemoteChallengeApi.ChallengeSelector?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        nullableBooleanAdapter.toJson(writer, value_.active)
        writer.name("challengeId")
        nullableStringAdapter.toJson(writer, value_.challengeId)
        writer.endObject()
    }
}
