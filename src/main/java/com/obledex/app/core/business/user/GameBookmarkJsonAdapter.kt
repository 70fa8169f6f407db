/*
 * Converts GameBookmark to and from a JSON object with keys packageId, creationDate and type,
 * passing each value to an adapter obtained from the given Moshi. Reading accepts the keys in any
 * order, skips unknown ones, and fails on a null or missing field; writing emits all three keys in
 * a fixed order.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class GameBookmarkJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GameBookmark>() {
  /**
   * The index of each name here is what selectName returns, so this order must match the when
   * branches: 0 is packageId, 1 is creationDate and 2 is type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("packageId", "creationDate", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "packageId")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "creationDate")

  private val gameBookmarkTypeAdapter: JsonAdapter<GameBookmarkType> =
      moshi.adapter(GameBookmarkType::class.java, emptySet(), "type")

  public override fun fromJson(reader: JsonReader): GameBookmark {
    var packageId: String? = null
    var creationDate: Date? = null
    var type: GameBookmarkType? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, while an explicit JSON null throws instead of
      // leaving the field unset.
      when (reader.selectName(options)) {
        0 -> packageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("packageId", "packageId", reader)
        1 -> creationDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("creationDate", "creationDate", reader)
        2 -> type = gameBookmarkTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any field never seen in the object is still null here and raises a missing-property error
    // that names it.
    return GameBookmark(
        packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
        creationDate = creationDate ?: throw Util.missingProperty("creationDate", "creationDate", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: GameBookmark?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("packageId")
    stringAdapter.toJson(writer, value.packageId)
    writer.name("creationDate")
    dateAdapter.toJson(writer, value.creationDate)
    writer.name("type")
    gameBookmarkTypeAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(GameBookmark)"
}
