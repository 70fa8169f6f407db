/*
 * Converts ManualSectionData to and from a JSON object with the single key section. On reading, a
 * missing key and an explicit null both give a null section, and all other keys are skipped. On
 * writing, the section name is emitted along with whatever value the string adapter writes.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ManualSectionDataJsonAdapter(moshi: Moshi) : JsonAdapter<ManualSectionData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("section")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "section"
    )

    override fun toString(): String = StringBuilder(39).append("GeneratedJsonAdapter(ManualSectionData)").toString()

    override fun fromJson(reader: JsonReader): ManualSectionData {
        var section: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    section = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Any key other than section is discarded together with its full value, so the
                    // reader moves on to the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // There is no missingProperty check here because section is nullable, so an empty object
        // {} yields ManualSectionData(null).
        return ManualSectionData(
            section = section
        )
    }

    override fun toJson(writer: JsonWriter, value_: ManualSectionData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("section")
        nullableStringAdapter.toJson(writer, value_.section)
        writer.endObject()
    }
}
