/*
 * Converts SetDataTransferOptionData to and from a JSON object with "option" and "contact" fields.
 * Reading matches field names against a fixed table and hands each value to a String adapter. It
 * then builds the object with the plain constructor, or with a cached reflected constructor that
 * fills in defaults.
 */
package com.obledex.app.feature.accounttransfer.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SetDataTransferOptionDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SetDataTransferOptionData>() {
    /**
     * Index 0 is option and index 1 is contact, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("option", "contact")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "option",
        )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "contact",
        )

    /**
     * Cached after the first lookup and volatile so other threads see it; if two threads race, the
     * lookup just runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<SetDataTransferOptionData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SetDataTransferOptionData)"

    override fun fromJson(reader: JsonReader): SetDataTransferOptionData {
        var option: String? = null
        var contact: String? = null
        // Each set bit marks a parameter that still needs its default. Bit 1 is contact, so
        // clearing it gives 0xfffffffd.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    option =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "option",
                                "option",
                                reader,
                            )
                1 -> {
                    contact = nullableStringAdapter.fromJson(reader)

                    // Clears the bit even when the JSON value is null, so an explicit null
                    // replaces the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    // Unknown fields are skipped, not rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals this only when contact was present, so every value is known and the
        // plain constructor can be used.
        if (mask0 == 0xfffffffd.toInt()) {
            return SetDataTransferOptionData(
                option = option ?: throw Util.missingProperty("option", "option", reader),
                contact = contact,
            )
        } else {
            // Otherwise the synthetic constructor takes the mask and a marker, letting Kotlin
            // apply contact's default of null.
            val localConstructor: Constructor<SetDataTransferOptionData> =
                this.constructorRef ?: SetDataTransferOptionData::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                option ?: throw Util.missingProperty("option", "option", reader),
                contact,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: SetDataTransferOptionData?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("option")
        stringAdapter.toJson(writer, value.option)
        writer.name("contact")
        nullableStringAdapter.toJson(writer, value.contact)
        writer.endObject()
    }
}
