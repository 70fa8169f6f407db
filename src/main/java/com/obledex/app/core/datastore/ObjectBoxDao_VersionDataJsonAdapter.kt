/*
 * Moshi adapter for ObjectBoxDao.VersionData as a JSON object with an int version and an int
 * daoVersion. fromJson walks the names, marks in a bit mask whether daoVersion appeared, then
 * picks a constructor: the two-argument one when it did, else the one-argument one. toJson always
 * writes both fields.
 */
package com.obledex.app.core.datastore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ObjectBoxDao_VersionDataJsonAdapter(moshi: Moshi) : JsonAdapter<ObjectBoxDao.VersionData>() {
	private val options: JsonReader.Options = JsonReader.Options.of("version", "daoVersion")
	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "version")

	override fun fromJson(reader: JsonReader): ObjectBoxDao.VersionData {
		var version: Int? = null
		var daoVersion: Int = 0
		// Every bit starts set; reading daoVersion clears bit 1.
		var mask = 0xffffffff.toInt()
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// An explicit JSON null here throws at once instead of counting as missing.
				0 -> version =
					intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
				1 -> {
					daoVersion =
						intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("daoVersion", "daoVersion", reader)
					mask = mask and (0xfffffffd.toInt())
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					// Skipping both name and value keeps the reader on the next name.
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// {"version":3} leaves mask at -1 and takes the else branch; adding "daoVersion":5 makes
		// mask 0xfffffffd and passes 5.
		return if (mask == 0xfffffffd.toInt()) {
			ObjectBoxDao.VersionData(version ?: throw Util.missingProperty("version", "version", reader), daoVersion)
		} else {
			// Without version, either branch throws a missing-property error.
			ObjectBoxDao.VersionData(version ?: throw Util.missingProperty("version", "version", reader))
		}
	}

	override fun toJson(writer: JsonWriter, value_: ObjectBoxDao.VersionData?) {

		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("version")
		intAdapter.toJson(writer, value_.version)
		writer.name("daoVersion")
		intAdapter.toJson(writer, value_.daoVersion)
		writer.endObject()
	}

	override fun toString(): String {
		// Capacity 46 matches the result: 21 prefix chars, 24 for the type name and one paren.
		return buildString(46) {
			append("GeneratedJsonAdapter(").append("ObjectBoxDao.VersionData").append(')')
		}
	}
}
