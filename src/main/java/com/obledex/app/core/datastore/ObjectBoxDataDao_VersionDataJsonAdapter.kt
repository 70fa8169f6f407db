/*
 * Moshi adapter mapping ObjectBoxDataDao.VersionData to a JSON object with one string version.
 * Reading skips unknown names and requires version to be present and non-null; writing emits only
 * version.
 */
package com.obledex.app.core.datastore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ObjectBoxDataDao_VersionDataJsonAdapter(moshi: Moshi) : JsonAdapter<ObjectBoxDataDao.VersionData>() {
	private val options: JsonReader.Options = JsonReader.Options.of("version")
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "version")

	override fun fromJson(reader: JsonReader): ObjectBoxDataDao.VersionData {
		var version: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 ->
					version =
						stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					// Unknown names are skipped with their values, so extra fields do not break
					// reading.
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// {"other":1} arrives here with version still null and throws.
		return ObjectBoxDataDao.VersionData(version ?: throw Util.missingProperty("version", "version", reader))
	}

	override fun toJson(writer: JsonWriter, value_: ObjectBoxDataDao.VersionData?) {

		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("version")
		stringAdapter.toJson(writer, value_.version)
		writer.endObject()
	}

	override fun toString(): String {
		// Capacity 50 matches the result: 21 prefix chars, 28 for the type name and one paren.
		return buildString(50) {
			append("GeneratedJsonAdapter(").append("ObjectBoxDataDao.VersionData").append(')')
		}
	}
}
