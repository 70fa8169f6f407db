/*
 * Converts LeaderboardEntry to and from JSON through Moshi, using one sub-adapter per field type,
 * each built once from the given Moshi instance. fromJson matches keys by index, reads each value
 * and records in a bitmask which defaulted fields were present. If all of them were present, it
 * calls the primary constructor directly. Otherwise it calls the Kotlin defaults constructor
 * through reflection, caching it, so that absent fields take their declared defaults. toJson
 * always writes all six keys in a fixed order.
 */
package com.obledex.app.core.business.ranking

import java.lang.reflect.Constructor

class LeaderboardEntryJsonAdapter(
    moshi: com.squareup.moshi.Moshi,
) : com.squareup.moshi.JsonAdapter<com.obledex.app.core.business.ranking.LeaderboardEntry>() {
    /**
     * The position of each name here is the index that selectName returns, so the branches in
     * fromJson depend on this order.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of(
            "userId",
            "rank",
            "points",
            "lastUpdate",
            "lastDelta",
            "annex",
        )

    private val stringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String> =
        moshi.adapter(
            kotlin.String::class.java,
            kotlin.collections.emptySet(),
            "userId",
        )

    /**
     * This primitive adapter is shared by rank and points and rejects JSON null, which leads to
     * the unexpectedNull errors.
     */
    private val intAdapter: com.squareup.moshi.JsonAdapter<kotlin.Int> =
        moshi.adapter(
            kotlin.Int::class.javaPrimitiveType,
            kotlin.collections.emptySet(),
            "rank",
        )

    private val nullableDateAdapter: com.squareup.moshi.JsonAdapter<java.util.Date?> =
        moshi.adapter(
            java.util.Date::class.java,
            kotlin.collections.emptySet(),
            "lastUpdate",
        )

    private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<kotlin.Int?> =
        moshi.adapter(
            kotlin.Int::class.javaObjectType,
            kotlin.collections.emptySet(),
            "lastDelta",
        )

    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<kotlin.String?> =
        moshi.adapter(
            kotlin.String::class.java,
            kotlin.collections.emptySet(),
            "annex",
        )

    /**
     * Caches the reflective defaults constructor after the first lookup; two threads may both look
     * it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<com.obledex.app.core.business.ranking.LeaderboardEntry>? =
        null

    override fun toString(): kotlin.String =
        buildString(38) {
            append("GeneratedJsonAdapter(LeaderboardEntry)")
        }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): com.obledex.app.core.business.ranking.LeaderboardEntry {
        var userId: kotlin.String? = null
        // Starting at 0 keeps rank non-null, so the rank!! on the direct path cannot fail. When
        // the key is absent, this 0 is ignored because its mask bit stays set.
        var rank: kotlin.Int? = 0
        var points: kotlin.Int? = null
        var lastUpdate: java.util.Date? = null
        var lastDelta: kotlin.Int? = null
        var annex: kotlin.String? = null
        // All bits start set, and a set bit tells the defaults constructor to use a parameter's
        // default. Bit n belongs to constructor parameter n.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index of the key in options, or -1 for any name not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, so extra JSON fields do not cause
                    // an error.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here with unexpectedNull, while a missing key fails
                // later with missingProperty.
                0 ->
                    userId =
                        stringAdapter.fromJson(reader)
                            ?: throw com.squareup.moshi.internal.Util
                                .unexpectedNull("userId", "userId", reader)
                1 -> {
                    rank =
                        intAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util
                            .unexpectedNull("rank", "rank", reader)
                    // Clears bit 1, so that rank is taken from JSON rather than from its default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 ->
                    points =
                        intAdapter.fromJson(reader)
                            ?: throw com.squareup.moshi.internal.Util
                                .unexpectedNull("points", "points", reader)
                3 -> {
                    // A JSON null is accepted and still clears bit 3, so the read value is used,
                    // even though it matches the default.
                    lastUpdate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    lastDelta = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    annex = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc5 is -1 with bits 1, 3, 4 and 5 cleared, meaning rank, lastUpdate, lastDelta
        // and annex were all present. For example, input with only userId and points leaves mask0
        // at -1 and takes the else branch.
        if (mask0 == 0xffffffc5.toInt()) {
            return com.obledex.app.core.business.ranking.LeaderboardEntry(
                userId = userId ?: throw com.squareup.moshi.internal.Util
                    .missingProperty("userId", "userId", reader),
                rank = rank!!,
                points = points ?: throw com.squareup.moshi.internal.Util
                    .missingProperty("points", "points", reader),
                lastUpdate = lastUpdate,
                lastDelta = lastDelta,
                annex = annex,
            )
        } else {
            // The constructor signature is the six fields, plus an int mask and the marker type,
            // matching Kotlin's synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<com.obledex.app.core.business.ranking.LeaderboardEntry> =
                this.constructorRef
                    ?: com.obledex.app.core.business.ranking.LeaderboardEntry::class.java.getDeclaredConstructor(
                        kotlin.String::class.java,
                        kotlin.Int::class.javaPrimitiveType,
                        kotlin.Int::class.javaPrimitiveType,
                        java.util.Date::class.java,
                        kotlin.Int::class.javaObjectType,
                        kotlin.String::class.java,
                        kotlin.Int::class.javaPrimitiveType,
                        com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // The mask goes after the six values, and null fills the marker parameter. Bits 0 and
            // 2 stay set, but those parameters have no defaults.
            return localConstructor.newInstance(
                userId ?: throw com.squareup.moshi.internal.Util
                    .missingProperty("userId", "userId", reader),
                rank,
                points ?: throw com.squareup.moshi.internal.Util
                    .missingProperty("points", "points", reader),
                lastUpdate,
                lastDelta,
                annex,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: com.squareup.moshi.JsonWriter,
        value_: com.obledex.app.core.business.ranking.LeaderboardEntry?,
    ) {
        // Null input is rejected here; callers that write nullable values must wrap this adapter
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields go through the nullable adapters, and whether their keys appear depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("rank")
        intAdapter.toJson(writer, value_.rank)
        writer.name("points")
        intAdapter.toJson(writer, value_.points)
        writer.name("lastUpdate")
        nullableDateAdapter.toJson(writer, value_.lastUpdate)
        writer.name("lastDelta")
        nullableIntAdapter.toJson(writer, value_.lastDelta)
        writer.name("annex")
        nullableStringAdapter.toJson(writer, value_.annex)
        writer.endObject()
    }
}
