/*
 * Moshi adapter that reads and writes AppConfiguration.GameBookmarks, whose only JSON key is
 * cooldownInterval. fromJson skips unknown keys and records in a bit mask whether the key was
 * read. If it was read, the plain constructor is used; if not, a reflective defaults constructor
 * is looked up once and cached in constructorRef. toJson writes the single field and rejects a
 * null value.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfiguration_GameBookmarksJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppConfiguration.GameBookmarks>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cooldownInterval")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "cooldownInterval"
    )

    @Volatile
    private var constructorRef: Constructor<AppConfiguration.GameBookmarks>? = null

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("AppConfiguration.GameBookmarks").append(')')
    }

    override fun fromJson(reader: JsonReader): AppConfiguration.GameBookmarks {
        // The 0 only fills the slot; when the key is absent, the mask tells the defaults
        // constructor to ignore it.
        var cooldownInterval: Int? = 0
        // All bits start set; bit 0 is cleared once cooldownInterval has been read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cooldownInterval = intAdapter.fromJson(reader)
                    // An explicit JSON null is rejected, with the name and reader path in the
                    // error.
                    if (cooldownInterval == null) {
                        throw Util.unexpectedNull(
                            "cooldownInterval", "cooldownInterval", reader
                        )
                    }
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe equals -2, meaning only bit 0 was cleared, so the key was present and no
        // default is needed.
        if (mask0 == 0xfffffffe.toInt()) {
            return AppConfiguration.GameBookmarks(
                cooldownInterval = cooldownInterval!!,
            )
        } else {
            // The signature is (int value, int mask, marker). It is looked up on first use and
            // kept in the volatile field.
            val localConstructor: Constructor<AppConfiguration.GameBookmarks> =
                this.constructorRef ?:
                    AppConfiguration.GameBookmarks::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // Passing mask0 = -1 leaves bit 0 set, so the constructor applies the Kotlin default
            // for cooldownInterval.
            return localConstructor.newInstance(
                cooldownInterval,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AppConfiguration.GameBookmarks?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cooldownInterval")
        intAdapter.toJson(writer, value_.cooldownInterval)
        writer.endObject()
    }
}
