/*
 * Converts RemoteTransactionSelector.Latest to and from JSON with Moshi. fromJson gathers type,
 * limit and after from keys in any order and skips unknown ones; type is rejected if it is
 * explicitly null. If type was supplied the constructor is called directly, otherwise a cached
 * default-arguments constructor lets Latest fill in its default type. toJson writes all three keys
 * in a fixed order.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteTransactionSelector_LatestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteTransactionSelector.Latest>() {
    /**
     * Indices 0 to 2 are the ones matched by the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "limit", "after")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    /**
     * Boxed Int, so a JSON null limit reads as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "limit")

    private val nullablePagingAdapter: JsonAdapter<RemoteTransactionSelector.Latest.Paging?> =
        moshi.adapter(RemoteTransactionSelector.Latest.Paging::class.java, emptySet(), "after")

    /**
     * Default-arguments constructor, looked up once and then reused.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteTransactionSelector.Latest>? = null

    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("RemoteTransactionSelector.Latest").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteTransactionSelector.Latest {
        var type: String? = null
        var limit: Int? = null
        var after: RemoteTransactionSelector.Latest.Paging? = null
        // Bit 0 stands for type; while it stays set, the default-arguments constructor uses
        // Latest's declared default for type.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }

                    // -1 and -2 gives -2, marking type as supplied.
                    mask0 = mask0 and -2
                }
                // An absent key and an explicit null both leave limit and after as null.
                1 -> limit = nullableIntAdapter.fromJson(reader)
                2 -> after = nullablePagingAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"limit":10} leaves mask0 at -1, so Latest's default type is used;
        // {"type":"Latest"} gives -2 and this direct call. The cast holds because branch 0 threw
        // on null.
        if (mask0 == -2) {
            return RemoteTransactionSelector.Latest(
                type = type as String,
                limit = limit,
                after = after
            )
        } else {
            // The parameter list is the three properties followed by the Int mask and
            // DefaultConstructorMarker that Kotlin adds for default arguments.
            val localConstructor: Constructor<RemoteTransactionSelector.Latest> =
                this.constructorRef ?:
                RemoteTransactionSelector.Latest::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaObjectType, RemoteTransactionSelector.Latest.Paging::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                            this.constructorRef = it }
            return localConstructor.newInstance(
                type,
                limit,
                after,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * Rejects a null value; wrap with nullSafe() to write null.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTransactionSelector.Latest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("limit")
        nullableIntAdapter.toJson(writer, value_.limit)
        writer.name("after")
        nullablePagingAdapter.toJson(writer, value_.after)
        writer.endObject()
    }
}
