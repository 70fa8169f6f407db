/*
 * Converts IdList to and from a JSON object with the keys "ids" and "timestamp", using Moshi. When
 * reading, "ids" is required and "timestamp" is optional; unknown keys are skipped. If the
 * timestamp is missing, the object is built through the Kotlin default-argument constructor so
 * that IdList's own default applies. That constructor is looked up by reflection once and then
 * cached.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class IdListJsonAdapter(moshi: Moshi) : JsonAdapter<IdList>() {
    /**
     * Indices into this table are the cases matched by selectName below: 0 is ids and 1 is
     * timestamp.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ids", "timestamp")

    private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
            moshi.adapter<Collection<String>>(Types.newParameterizedType(Collection::class.java, String::class.java), emptySet(),
            "ids")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "timestamp")

    /**
     * Volatile so a constructor found on one thread is seen by others; if two threads race, both
     * do the same lookup and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<IdList>? = null

    override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("IdList").append(')') }

    override fun fromJson(reader: JsonReader): IdList? {
        var ids: Collection<String>? = null
        var timestamp: Long? = 0L
        // Each set bit marks a parameter that should take its default; the reader starts with all
        // bits set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws unexpectedNull, while an absent key is reported as
                // missingProperty after the loop.
                0 -> ids = collectionOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ids", "ids", reader)
                1 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    // Clears bit 1, the timestamp's parameter index: -1 and -3 gives -3, meaning
                    // the timestamp was supplied.
                    mask0 = mask0 and -3
                }
            }
        }
        reader.endObject()
        // A mask of -3 means every defaultable parameter came from JSON, so the plain constructor
        // can be called.
        if (mask0 == -3) {
            return IdList(
                ids = ids ?: throw Util.missingProperty("ids", "ids", reader),
                timestamp = timestamp!!
            )
        }
        val localConstructor = constructorRef
        val constructor = when {
            localConstructor != null -> localConstructor
            else -> IdList::class.java.getDeclaredConstructor(
                Collection::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        }
        // The remaining mask still has bit 1 set, so the default-argument constructor ignores the
        // timestamp passed here and computes IdList's default instead.
        return constructor.newInstance(
            ids ?: throw Util.missingProperty("ids", "ids", reader),
            timestamp,
        mask0,
        null)
    }

    override fun toJson(writer: JsonWriter, value_: IdList?) {
        // Null values are rejected here; wrapping the adapter with nullSafe() writes them as JSON
        // null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ids")
        collectionOfStringAdapter.toJson(writer, value_.ids)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
