package com.obledex.app.core.json

import com.obledex.app.core.utils.Semver
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Reads a version from its string, e.g. "1.2.0", and writes it back in full.
 */
class SemverAdapter : JsonAdapter<Semver>() {

    override fun fromJson(reader: JsonReader): Semver? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else Semver(reader.nextString())

    override fun toJson(writer: JsonWriter, value: Semver?) {
        if (value == null) writer.nullValue() else writer.value(value.toString())
    }
}
