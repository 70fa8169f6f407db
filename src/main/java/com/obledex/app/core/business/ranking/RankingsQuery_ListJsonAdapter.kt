/*
 * Converts RankingsQuery.List objects to and from JSON using String, RankingType and Int adapters
 * taken from the given Moshi. fromJson gathers the seven keys in any order and clears a mask bit
 * for each defaulted parameter it sees (type, userSource, id). The result picks either a direct
 * constructor call or a reflective call to the Kotlin defaults constructor, which is cached in
 * constructorRef. toJson emits every property in one fixed order.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RankingsQuery_ListJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RankingsQuery.List>() {
    /**
     * selectName returns the position in this list, which the when branches in fromJson match by
     * number, so the order must stay in step with them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "userSource", "ranking",
        "scoringContext", "start", "length", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val rankingTypeAdapter: JsonAdapter<RankingType> =
        moshi.adapter(RankingType::class.java, emptySet(), "ranking")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "start")

    @Volatile
    private var constructorRef: Constructor<RankingsQuery.List>? = null

    /**
     * 40 is the exact length: 21 for the prefix, 18 for the class name, 1 for the parenthesis.
     */
    public override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("RankingsQuery.List").append(')') }

    @Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier")
    public override fun fromJson(reader: JsonReader): RankingsQuery.List {
        var type: String? = null
        var userSource: String? = null
        var ranking: RankingType? = null
        var scoringContext: String? = null
        var start: Int? = null
        var length: Int? = null
        var id: String? = null
        // All bits start set; type clears bit 0, userSource bit 1 and id bit 6, matching each
        // parameter's constructor index.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // JSON null for a present key throws rather than falling back to a default,
                    // and a later duplicate key wins.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    userSource = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userSource", "userSource", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // Required values leave the mask alone and are checked for absence only after
                    // the object is closed.
                    ranking = rankingTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ranking", "ranking", reader)
                }
                3 -> {
                    scoringContext = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scoringContext", "scoringContext", reader)
                }
                4 -> {
                    start = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)
                }
                5 -> {
                    length = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("length", "length", reader)
                }
                6 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffbc equals -1 with bits 0, 1 and 6 cleared, reached only when all three defaulted
        // keys were read; omitting userSource alone gives 0xffffffbe and the reflective branch.
        if (mask0 == 0xffffffbc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RankingsQuery.List(
                type = type as String,
                userSource = userSource as String,
                ranking = ranking ?: throw Util.missingProperty("ranking", "ranking", reader),
                scoringContext = scoringContext ?: throw Util.missingProperty("scoringContext", "scoringContext", reader),
                start = start ?: throw Util.missingProperty("start", "start", reader),
                length = length ?: throw Util.missingProperty("length", "length", reader),
                id = id as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("LocalVariableName")
            var localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // The seven property types, then an int mask, then the marker type; start and
                // length use primitive int because they are non-null Int.
                localConstructorRef = RankingsQuery.List::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        RankingType::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructorRef
            }
            // Null stands in for each absent defaulted value while its set mask bit makes the
            // constructor use the default; missing required values throw during argument
            // evaluation, before newInstance runs.
            return localConstructorRef.newInstance(
                type,
                userSource,
                ranking ?: throw Util.missingProperty("ranking", "ranking", reader),
                scoringContext ?: throw Util.missingProperty("scoringContext", "scoringContext", reader),
                start ?: throw Util.missingProperty("start", "start", reader),
                length ?: throw Util.missingProperty("length", "length", reader),
                id,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: RankingsQuery.List?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Properties with defaults are written too, so the output always carries all seven keys.
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("userSource")
        stringAdapter.toJson(writer, value_.userSource)
        writer.name("ranking")
        rankingTypeAdapter.toJson(writer, value_.ranking)
        writer.name("scoringContext")
        stringAdapter.toJson(writer, value_.scoringContext)
        writer.name("start")
        intAdapter.toJson(writer, value_.start)
        writer.name("length")
        intAdapter.toJson(writer, value_.length)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
