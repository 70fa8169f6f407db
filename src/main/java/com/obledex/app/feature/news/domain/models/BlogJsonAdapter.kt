/*
 * Converts Blog objects to and from JSON objects for Moshi. Each property goes through a per-type
 * adapter that is obtained from the Moshi instance at construction. fromJson reads keys in any
 * order into local variables and fails on required properties that are missing or explicitly null.
 * It also tracks in a bit mask which defaulted properties appeared. When all of them appeared it
 * calls the Blog constructor directly; otherwise it calls Blog's default-argument constructor
 * through reflection, looked up once and cached. toJson writes all fifteen properties back under
 * the same names.
 */
package com.obledex.app.feature.news.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class BlogJsonAdapter(moshi: Moshi) : JsonAdapter<Blog>() {
    /**
     * The position of each name here is the index selectName returns. fromJson uses that index
     * both as the when branch and as the bit number in its mask, so reordering these names breaks
     * both.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "blogType", "layoutType", "language", "creatorId",
            "creationDate", "startDate", "lastUpdate", "audience", "headline", "subline",
            "content", "previewUrl", "details", "readTime")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "id")

    /**
     * One Int adapter serves blogType, layoutType and audience; the last argument only names a
     * property and does not limit where the adapter is used.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "blogType")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "language")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "creationDate")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
        emptySet(), "startDate")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "headline")

    /**
     * Details keeps its values untyped; NewsArticleItem later reads the call-to-action strings out
     * of it by key.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "details")

    /**
     * Caches the reflective default-argument constructor across calls. fromJson copies it to a
     * local first, so a concurrent write cannot change it between the null check and the
     * newInstance call.
     */
    @Volatile
    private var constructorRef: Constructor<Blog>? = null

    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Blog").append(')')
    }

    override fun fromJson(reader: JsonReader): Blog? {
        var id: Long? = null
        var blogType: Int? = null
        var layoutType: Int? = null
        var language: String? = null
        var creatorId: String? = null
        var creationDate: Date? = null
        var startDate: Date? = null
        var lastUpdate: Date? = null
        // Starts at 0 rather than null so a primitive int can always be passed to the reflective
        // constructor. When the key is absent, bit 8 stays set and Blog's own default replaces
        // this 0.
        var audience: Int? = 0
        var headline: String? = null
        var subline: String? = null
        var content: String? = null
        var previewUrl: String? = null
        var details: Map<String, Any?>? = null
        var readTime: Date? = null
        // Each present property with a default value clears its bit.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = longAdapter.fromJson(reader)
                    // A key present with a null value fails here with unexpectedNull; a key that
                    // never appears is caught after the loop by missingProperty instead.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    blogType = intAdapter.fromJson(reader)
                    if (blogType == null) {
                        throw Util.unexpectedNull("blogType", "blogType", reader)
                    }
                }
                2 -> {
                    layoutType = intAdapter.fromJson(reader)
                    if (layoutType == null) {
                        throw Util.unexpectedNull("layoutType", "layoutType", reader)
                    }
                }
                3 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    // Bit numbers match option indexes: language is index 3, so 0xfffffff7 clears
                    // bit 3 (value 8). An explicit JSON null still clears the bit, so the null
                    // overrides Blog's default.
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    creatorId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    creationDate = dateAdapter.fromJson(reader)
                    if (creationDate == null) {
                        throw Util.unexpectedNull("creationDate", "creationDate", reader)
                    }
                }
                6 -> {
                    startDate = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    lastUpdate = dateAdapter.fromJson(reader)
                    if (lastUpdate == null) {
                        throw Util.unexpectedNull("lastUpdate", "lastUpdate", reader)
                    }
                }
                8 -> {
                    audience = intAdapter.fromJson(reader)
                    if (audience == null) {
                        throw Util.unexpectedNull("audience", "audience", reader)
                    }
                    // Audience is both non-null and defaulted, so it needs the null check and also
                    // clears bit 8 (0x100).
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    headline = stringAdapter.fromJson(reader)
                    if (headline == null) {
                        throw Util.unexpectedNull("headline", "headline", reader)
                    }
                }
                10 -> {
                    subline = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    content = stringAdapter.fromJson(reader)
                    if (content == null) {
                        throw Util.unexpectedNull("content", "content", reader)
                    }
                }
                12 -> {
                    previewUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    details = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    readTime = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }
            }
        }
        reader.endObject()
        // The eight defaulted properties own bits 3, 4, 6, 8, 10, 12, 13 and 14, which together
        // make 0x7558; clearing them all from -1 leaves 0xffff8aa7. This branch builds Blog
        // directly only when each of them appeared in the JSON, since then no default is needed.
        if (mask == 0xffff8aa7.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return Blog(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                blogType = blogType ?: throw Util.missingProperty("blogType", "blogType",
                    reader),
                layoutType = layoutType ?: throw Util.missingProperty("layoutType",
                    "layoutType", reader),
                language = language,
                creatorId = creatorId,
                creationDate = creationDate ?: throw Util.missingProperty("creationDate",
                    "creationDate", reader),
                startDate = startDate,
                lastUpdate = lastUpdate ?: throw Util.missingProperty("lastUpdate",
                    "lastUpdate", reader),
                audience = audience!!,
                headline = headline ?: throw Util.missingProperty("headline", "headline", reader),
                subline = subline,
                content = content ?: throw Util.missingProperty("content", "content", reader),
                previewUrl = previewUrl,
                details = details,
                readTime = readTime
            )
        } else {
            // Some defaulted property was absent, so Blog's defaults must run. For example, JSON
            // without a details key leaves bit 13 set, giving 0xffffaaa7, which lands here.
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The signature lists the fifteen property types, then an int mask and the
                // default-constructor marker type. Any change in Blog's parameters or their order
                // must be mirrored here, or the lookup fails.
                localConstructor = Blog::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Date::class.java, Date::class.java, Date::class.java,
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, Map::class.java, Date::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills the marker slot. Required properties are still checked here and
            // throw missingProperty if absent.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                blogType ?: throw Util.missingProperty("blogType", "blogType", reader),
                layoutType ?: throw Util.missingProperty("layoutType", "layoutType", reader),
                language,
                creatorId,
                creationDate ?: throw Util.missingProperty("creationDate", "creationDate", reader),
                startDate,
                lastUpdate ?: throw Util.missingProperty("lastUpdate", "lastUpdate", reader),
                audience,
                headline ?: throw Util.missingProperty("headline", "headline", reader),
                subline,
                content ?: throw Util.missingProperty("content", "content", reader),
                previewUrl,
                details,
                readTime,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Blog?) {
        if (value_ == null) {
            // Null Blog values are rejected rather than written as JSON null; the message points
            // to nullSafe() for callers that need them.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property name is written, in the order of options; null values go through the
        // nullable adapters rather than being skipped here.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("blogType")
        intAdapter.toJson(writer, value_.blogType)
        writer.name("layoutType")
        intAdapter.toJson(writer, value_.layoutType)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("creatorId")
        nullableStringAdapter.toJson(writer, value_.creatorId)
        writer.name("creationDate")
        dateAdapter.toJson(writer, value_.creationDate)
        writer.name("startDate")
        nullableDateAdapter.toJson(writer, value_.startDate)
        writer.name("lastUpdate")
        dateAdapter.toJson(writer, value_.lastUpdate)
        writer.name("audience")
        intAdapter.toJson(writer, value_.audience)
        writer.name("headline")
        stringAdapter.toJson(writer, value_.headline)
        writer.name("subline")
        nullableStringAdapter.toJson(writer, value_.subline)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("previewUrl")
        nullableStringAdapter.toJson(writer, value_.previewUrl)
        writer.name("details")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.details)
        writer.name("readTime")
        nullableDateAdapter.toJson(writer, value_.readTime)
        writer.endObject()
    }
}
