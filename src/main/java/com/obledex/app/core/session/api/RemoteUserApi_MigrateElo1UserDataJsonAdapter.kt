/*
 * A Moshi adapter that reads and writes MigrateElo1UserData as a JSON object with two required,
 * non-null string fields. Reading collects each field by name into locals, skips unknown names,
 * and builds the object only once the whole object is consumed. Writing emits both fields in a
 * fixed order.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteUserApi_MigrateElo1UserDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteUserApi.MigrateElo1UserData>() {
  /**
   * The order of names here fixes the indices that selectName returns below: 0 for nickname, 1 for
   * password.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("nickname", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nickname")

  public override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.MigrateElo1UserData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteUserApi.MigrateElo1UserData {
    var nickname: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any name not in options yields -1, and both the name and its value are skipped, so extra
      // keys are tolerated.
      when (reader.selectName(this.options)) {
        // An explicit JSON null throws unexpectedNull here, while a key that never appears is
        // caught later as missingProperty.
        0 -> nickname = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("nickname", "nickname", reader)
        1 -> password = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("password", "password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key keeps its last value, since each match simply overwrites the local.
    return RemoteUserApi.MigrateElo1UserData(
        nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteUserApi.MigrateElo1UserData?):
      Unit {
    // Null input is rejected rather than written as JSON null; nullable use requires wrapping with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nickname")
    this.stringAdapter.toJson(writer, value_.nickname)
    writer.name("password")
    this.stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
