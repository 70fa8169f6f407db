/*
 * Converts RemoteMatchApi.ClientUpdatableMatchAttributes to and from a JSON object whose only
 * recognised key is maxRounds. Every input is optional: an empty object, an absent key or an
 * explicit null all yield maxRounds null, and there is no missing-property check.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class RemoteMatchApi_ClientUpdatableMatchAttributesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.ClientUpdatableMatchAttributes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("maxRounds")

  /**
   * The boxed Int type is used so that a JSON null is accepted instead of rejected.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxRounds")

  /**
   * 67 is the exact length of the text built below.
   */
  public override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.ClientUpdatableMatchAttributes").append(')')
       }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.ClientUpdatableMatchAttributes {
    var maxRounds: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> maxRounds = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteMatchApi.ClientUpdatableMatchAttributes(
        maxRounds = maxRounds,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.ClientUpdatableMatchAttributes?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("maxRounds")
    // When maxRounds is null, whether the key appears in the output depends on the writer's
    // serializeNulls setting.
    nullableIntAdapter.toJson(writer, value_.maxRounds)
    writer.endObject()
  }
}
