/*
 * Reads and writes UnknownChallengeProgress as a JSON object with five keys, passing each value to
 * a String, ChallengeType, nullable Date or nullable Boolean adapter taken from the Moshi
 * instance. fromJson records in mask0 which of the four defaultable properties were present. If
 * all four were, it calls the constructor directly. If not, it passes the mask to the reflective
 * default-argument constructor, so the omitted ones take the defaults declared on
 * UnknownChallengeProgress. type has no default and must appear. toJson writes every key in
 * declaration order and hands nulls to the nullable adapters.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class UnknownChallengeProgressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnknownChallengeProgress>() {
    /**
     * Each position matches a constructor parameter index, so option i corresponds to mask bit i.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "challengeId", "type",
        "updateDate", "resultAcknowledged")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "userId")

    private val challengeTypeAdapter: JsonAdapter<ChallengeType> =
        moshi.adapter(ChallengeType::class.java, emptySet(), "type")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
        emptySet(), "updateDate")

    /**
     * javaObjectType asks for the boxed Boolean, so a JSON null can be decoded.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "resultAcknowledged")

    @Volatile
    private var constructorRef: Constructor<UnknownChallengeProgress>? = null

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("UnknownChallengeProgress").append(')') }

    override fun fromJson(reader: JsonReader): UnknownChallengeProgress {
        var userId: String? = null
        var challengeId: String? = null
        var type: ChallengeType? = null
        var updateDate: Date? = null
        var resultAcknowledged: Boolean? = null
        // Bits 0, 1, 3 and 4 mark userId, challengeId, updateDate and resultAcknowledged as still
        // defaulted; bit 2, for type, is never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "userId", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    challengeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challengeId",
                        "challengeId", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                // No mask bit is cleared here because type has no default; if type is missing,
                // that is reported after the loop.
                2 -> {
                    type = challengeTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                }
                3 -> {
                    // A JSON null is accepted and still clears the bit, so the explicit null is
                    // passed in place of the default.
                    updateDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    resultAcknowledged = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe4 is -1 with bits 0, 1, 3 and 4 cleared, which happens only when all four
        // defaultable keys were read; userId and challengeId were then given non-null values, so
        // the !! cannot fail.
        return if (mask0 == 0xffffffe4.toInt()) {
            UnknownChallengeProgress(
                userId = userId!!,
                challengeId = challengeId!!,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                updateDate = updateDate,
                resultAcknowledged = resultAcknowledged
            )
        } else {
            // Reflection instantiation involves vararg boxing and temporary primitive arrays; it is
            // recommended this case is avoided as it will affect performance.
            val localConstructor: Constructor<UnknownChallengeProgress> =
            this.constructorRef ?:
                UnknownChallengeProgress::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, ChallengeType::class.java, Date::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // For example, {"type":...,"userId":"u"} gives mask0 0xfffffffe, so bits 1, 3 and 4
            // stay set: challengeId becomes "" and both nullable fields become null.
            localConstructor.newInstance(
                userId,
                challengeId,
                type ?: throw Util.missingProperty("type", "type", reader),
                updateDate,
                resultAcknowledged,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UnknownChallengeProgress?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("challengeId")
        stringAdapter.toJson(writer, value_.challengeId)
        writer.name("type")
        challengeTypeAdapter.toJson(writer, value_.type)
        writer.name("updateDate")
        nullableDateAdapter.toJson(writer, value_.updateDate)
        writer.name("resultAcknowledged")
        nullableBooleanAdapter.toJson(writer, value_.resultAcknowledged)
        writer.endObject()
    }
}
