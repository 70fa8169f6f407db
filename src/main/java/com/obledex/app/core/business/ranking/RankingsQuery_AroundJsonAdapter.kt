/*
 * Converts RankingsQuery.Around objects to and from JSON objects using adapters for String,
 * RankingType and Int, all obtained once from the given Moshi. fromJson reads the keys in any
 * order into nullable locals. It tracks in a bit mask which of the defaulted parameters (type,
 * userSource, id) appeared. It then calls the constructor directly, or calls the Kotlin defaults
 * constructor reflectively so the class fills in whatever is missing. That constructor is cached
 * in constructorRef, and toJson writes every property in a fixed order.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RankingsQuery_AroundJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RankingsQuery.Around>() {
    /**
     * The position of each name is the index selectName returns, so the numbered when branches in
     * fromJson depend on this exact order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "userSource", "ranking",
        "scoringContext", "userId", "lookahead", "lookbehind", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val rankingTypeAdapter: JsonAdapter<RankingType> =
        moshi.adapter(RankingType::class.java, emptySet(), "ranking")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "lookahead")

    @Volatile
    private var constructorRef: Constructor<RankingsQuery.Around>? = null

    /**
     * Capacity 42 is the exact length: 21 characters of prefix, 20 of class name, 1 closing
     * parenthesis.
     */
    public override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("RankingsQuery.Around").append(')') }

    @Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier")
    public override fun fromJson(reader: JsonReader): RankingsQuery.Around {
        var type: String? = null
        var userSource: String? = null
        var ranking: RankingType? = null
        var scoringContext: String? = null
        var userId: String? = null
        var lookahead: Int? = null
        var lookbehind: Int? = null
        var id: String? = null
        // Starts with all bits set; reading a defaulted parameter clears the bit at its
        // constructor position: type bit 0, userSource bit 1, id bit 7.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key given as JSON null throws here instead of counting as absent, and a
                    // repeated key overwrites the earlier value.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    userSource = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userSource", "userSource", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // Required parameters clear no mask bit; their absence is caught only after
                    // endObject.
                    ranking = rankingTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ranking", "ranking", reader)
                }
                3 -> {
                    scoringContext = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scoringContext", "scoringContext", reader)
                }
                4 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                }
                5 -> {
                    lookahead = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lookahead", "lookahead", reader)
                }
                6 -> {
                    lookbehind = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lookbehind", "lookbehind", reader)
                }
                7 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff7c is -1 with bits 0, 1 and 7 cleared, so only type, userSource and id all
        // present take this path; JSON lacking userSource leaves 0xffffff7e and goes reflective.
        if (mask0 == 0xffffff7c.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RankingsQuery.Around(
                type = type as String,
                userSource = userSource as String,
                ranking = ranking ?: throw Util.missingProperty("ranking", "ranking", reader),
                scoringContext = scoringContext ?: throw Util.missingProperty("scoringContext", "scoringContext", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                lookahead = lookahead ?: throw Util.missingProperty("lookahead", "lookahead", reader),
                lookbehind = lookbehind ?: throw Util.missingProperty("lookbehind", "lookbehind", reader),
                id = id as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("LocalVariableName")
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // Parameters are the eight properties, then the int mask, then the marker;
                // lookahead and lookbehind use primitive int because they are non-null Int.
                localConstructorRef = RankingsQuery.Around::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        RankingType::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorRef
            }
            // Absent defaulted values go in as null with their mask bits still set, so the
            // constructor substitutes defaults; a missing required value throws before the call,
            // since arguments are evaluated first.
            return localConstructorRef.newInstance(
                type,
                userSource,
                ranking ?: throw Util.missingProperty("ranking", "ranking", reader),
                scoringContext ?: throw Util.missingProperty("scoringContext", "scoringContext", reader),
                userId ?: throw Util.missingProperty("userId", "userId", reader),
                lookahead ?: throw Util.missingProperty("lookahead", "lookahead", reader),
                lookbehind ?: throw Util.missingProperty("lookbehind", "lookbehind", reader),
                id,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: RankingsQuery.Around?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("userSource")
        stringAdapter.toJson(writer, value_.userSource)
        writer.name("ranking")
        rankingTypeAdapter.toJson(writer, value_.ranking)
        writer.name("scoringContext")
        stringAdapter.toJson(writer, value_.scoringContext)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("lookahead")
        intAdapter.toJson(writer, value_.lookahead)
        writer.name("lookbehind")
        intAdapter.toJson(writer, value_.lookbehind)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
