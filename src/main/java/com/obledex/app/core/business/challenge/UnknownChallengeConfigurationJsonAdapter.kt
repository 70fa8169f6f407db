/*
 * Converts UnknownChallengeConfiguration to and from a JSON object with the keys
 * challengeConfigurationId and type, using String and ChallengeType adapters taken from the Moshi
 * instance. fromJson reads the object as a stream and records in a bit mask whether type arrived.
 * It then calls the primary constructor if type was read, or else calls the Kotlin
 * default-argument constructor through reflection. toJson writes both keys in a fixed order.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UnknownChallengeConfigurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnknownChallengeConfiguration>() {
    /**
     * selectName returns the index into this list, so 0 means challengeConfigurationId and 1 means
     * type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("challengeConfigurationId",
        "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "challengeConfigurationId")

    private val challengeTypeAdapter: JsonAdapter<ChallengeType> =
        moshi.adapter(ChallengeType::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<UnknownChallengeConfiguration>? = null

    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("UnknownChallengeConfiguration").append(')') }

    override fun fromJson(reader: JsonReader): UnknownChallengeConfiguration {
        var challengeConfigurationId: String? = null
        var type: ChallengeType? = null
        // Each set bit tells the synthetic constructor to use that parameter's default value; bit
        // 1 stands for type and is cleared once type is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unknown key is skipped together with its value; a repeated known key
                    // overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> challengeConfigurationId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challengeConfigurationId", "challengeConfigurationId", reader)
                1 -> {
                    type = challengeTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // This holds only when type was read; for example, {"challengeConfigurationId":"a"} leaves
        // mask0 at -1, which takes the reflective branch.
        return if (mask0 == 0xfffffffd.toInt()) {
            UnknownChallengeConfiguration(
                challengeConfigurationId ?: throw Util.missingProperty("challengeConfigurationId", "challengeConfigurationId", reader),
                type!!
            )
        } else {
            // Reflection instantiation involves vararg boxing and temporary primitive arrays; it is
            // recommended this case is avoided as it will affect performance.
            val localConstructor: Constructor<UnknownChallengeConfiguration> =
            this.constructorRef ?:
                UnknownChallengeConfiguration::class.java.getDeclaredConstructor(String::class.java,
                    ChallengeType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker parameter, and bit 1 set in
            // mask0 makes the constructor use the default for the null type.
            localConstructor.newInstance(
                challengeConfigurationId ?: throw Util.missingProperty("challengeConfigurationId", "challengeConfigurationId", reader),
                type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UnknownChallengeConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("challengeConfigurationId")
        stringAdapter.toJson(writer, value_.challengeConfigurationId)
        writer.name("type")
        challengeTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
