/*
 * Converts RemoteTransactionSelector.Unseen to and from a JSON object that holds one "type"
 * string. Because type is handled as a defaulted property, fromJson records in a bit mask whether
 * it was seen. When type is present, the plain constructor is used. Otherwise a constructor found
 * by reflection takes the mask and lets the class fill in its default. That constructor is cached
 * in a volatile field after its first lookup.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteTransactionSelector_UnseenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTransactionSelector.Unseen>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<RemoteTransactionSelector.Unseen>? = null

    override fun toString(): String = buildString(54) {
            append("GeneratedJsonAdapter(").append("RemoteTransactionSelector.Unseen").append(')') }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): RemoteTransactionSelector.Unseen {
        var type: String? = null
        // The value -1 sets every bit. A set bit tells the defaults constructor to use the default
        // for that parameter, so bit 0 stays set until type is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("type", "type", reader)
                    // Assigning the value outright instead of clearing a bit with and gives the
                    // same result here, because type is the only defaulted parameter. 0xfffffffe
                    // is -1 with bit 0 cleared.
                    mask0 = 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffe.toInt()) {
            // Every defaulted property was read, so the primary constructor can be called directly.
            return RemoteTransactionSelector.Unseen(
                type = type as String,
            )
        }
        // The constructor's parameters are the String, the Int mask and the marker type. This path
        // runs only when type was absent: for the input {} the mask stays -1, and the default type
        // is used.
        val localConstructor = constructorRef ?:
                RemoteTransactionSelector.Unseen::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
        return localConstructor.newInstance(
            type,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteTransactionSelector.Unseen?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
