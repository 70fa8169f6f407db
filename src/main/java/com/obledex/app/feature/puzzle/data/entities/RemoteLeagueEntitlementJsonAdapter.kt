/*
 * Reads and writes RemoteLeagueEntitlement as a JSON object through Moshi. fromJson matches each
 * key against a fixed name table, decodes it with a delegate built once from the Moshi instance,
 * and keeps it in a local. Once the object closes, every field except previous must have been
 * seen, or missingProperty is thrown. toJson emits the five keys in declaration order with the
 * same delegates.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime

class RemoteLeagueEntitlementJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteLeagueEntitlement>() {
  /**
   * The when branches 0 to 4 rely on these positions, so reordering the names means reordering the
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("current", "previous", "max",
      "updateDate", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "current")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "previous")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "updateDate")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "count")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RemoteLeagueEntitlement").append(')')
      }

  override fun fromJson(reader: JsonReader): RemoteLeagueEntitlement {
    var current: String? = null
    var previous: String? = null
    var max: String? = null
    var updateDate: ZonedDateTime? = null
    var count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> current = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("current", "current",
            reader)
        // previous is the only field that accepts an explicit JSON null, and it also stays null
        // when the key is missing.
        1 -> previous = nullableStringAdapter.fromJson(reader)
        2 -> max = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("max", "max", reader)
        3 -> updateDate = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateDate",
            "updateDate", reader)
        // Example: an object with current, max, updateDate and count but no previous builds an
        // entitlement with previous null. Dropping count instead throws missingProperty after the
        // loop, not during it.
        4 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
      }
    }
    reader.endObject()
    return RemoteLeagueEntitlement(
        current = current ?: throw Util.missingProperty("current", "current", reader),
        previous = previous,
        max = max ?: throw Util.missingProperty("max", "max", reader),
        updateDate = updateDate ?: throw Util.missingProperty("updateDate", "updateDate", reader),
        count = count ?: throw Util.missingProperty("count", "count", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteLeagueEntitlement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("current")
    stringAdapter.toJson(writer, value_.current)
    writer.name("previous")
    // When previous is null, the writer's serializeNulls setting decides whether the key appears
    // at all.
    nullableStringAdapter.toJson(writer, value_.previous)
    writer.name("max")
    stringAdapter.toJson(writer, value_.max)
    writer.name("updateDate")
    zonedDateTimeAdapter.toJson(writer, value_.updateDate)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
