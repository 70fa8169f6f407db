/*
 * Converts LocalBugreportEntity to and from a JSON object with Moshi, one key per property.
 * fromJson reads keys in any order through a fixed option table, keeps the last value of a
 * repeated key and skips unknown keys. It rejects a missing or null id, screenshots, logs or
 * clientVersion, while every other property simply stays null when absent. toJson visits the
 * thirteen properties in declaration order, delegating each value to a per-type adapter obtained
 * from the Moshi instance once at construction.
 */
package com.obledex.app.feature.bugreport.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class LocalBugreportEntityJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LocalBugreportEntity>() {
  /**
   * Indices in this table are the numbers matched in fromJson, so reordering or inserting a name
   * here means renumbering every branch there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "id",
    "userId",
    "nickname",
    "mailAddress",
    "description",
    "screenshots",
    "logs",
    "clientVersion",
    "matchId",
    "round",
    "attributes",
    "matchJson",
    "matchLogs",
  )

  /**
   * Shared by every String-typed property; the trailing name only labels errors from this lookup
   * and does not tie the adapter to the id key.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java, emptySet(), "id",
  )

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
    String::class.java, emptySet(), "userId",
  )

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
    Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "screenshots",
  )

  /**
   * Uses the boxed Integer class so a JSON null maps to a null round instead of failing as a
   * primitive would.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
    Int::class.javaObjectType, emptySet(), "round",
  )

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
    moshi.adapter(
      Types.newParameterizedType(
        Map::class.java, String::class.java, String::class.java,
      ),
      emptySet(),
      "attributes",
    )

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("LocalBugreportEntity").append(')')
  }

  override fun fromJson(reader: JsonReader): LocalBugreportEntity {
    var id: String? = null
    var userId: String? = null
    var nickname: String? = null
    var mailAddress: String? = null
    var description: String? = null
    var screenshots: List<String>? = null
    var logs: String? = null
    var clientVersion: String? = null
    var matchId: String? = null
    var round: Int? = null
    var attributes: Map<String, String>? = null
    var matchJson: String? = null
    var matchLogs: String? = null

    reader.beginObject()
    // Each pass consumes exactly one name and its value; a repeated key overwrites the earlier
    // one.
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // The String adapter returns null for a JSON null, so an explicit null here is rejected
          // at once with unexpectedNull; screenshots, logs and clientVersion follow the same
          // pattern.
          id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "id",
            "id",
            reader,
          )
        }

        // Nullable properties accept both an explicit null and an absent key, each ending as null.
        1 -> userId = this.nullableStringAdapter.fromJson(reader)
        2 -> nickname = this.nullableStringAdapter.fromJson(reader)
        3 -> mailAddress = this.nullableStringAdapter.fromJson(reader)
        4 -> description = this.nullableStringAdapter.fromJson(reader)
        5 -> {
          screenshots = this.listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "screenshots",
            "screenshots",
            reader,
          )
        }

        6 -> {
          logs = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "logs",
            "logs",
            reader,
          )
        }

        7 -> {
          clientVersion = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "clientVersion",
            "clientVersion",
            reader,
          )
        }

        8 -> matchId = this.nullableStringAdapter.fromJson(reader)
        9 -> round = this.nullableIntAdapter.fromJson(reader)
        10 -> attributes = this.nullableMapOfStringStringAdapter.fromJson(reader)
        11 -> matchJson = this.nullableStringAdapter.fromJson(reader)
        12 -> matchLogs = this.nullableStringAdapter.fromJson(reader)
        -1 -> {
          // selectName leaves an unmatched name unread, so it must be skipped before its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys that never appeared are reported here with missingProperty; for example, an
    // object holding only id and logs fails on screenshots.
    return LocalBugreportEntity(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      userId = userId,
      nickname = nickname,
      mailAddress = mailAddress,
      description = description,
      screenshots = screenshots ?: throw Util.missingProperty(
        "screenshots",
        "screenshots",
        reader,
      ),
      logs = logs ?: throw Util.missingProperty("logs", "logs", reader),
      clientVersion = clientVersion
        ?: throw Util.missingProperty("clientVersion", "clientVersion", reader),
      matchId = matchId,
      round = round,
      attributes = attributes,
      matchJson = matchJson,
      matchLogs = matchLogs,
    )
  }

  override fun toJson(writer: JsonWriter, value_: LocalBugreportEntity?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    this.stringAdapter.toJson(writer, value_.id)
    // Null properties go through the nullable adapters, and whether their keys appear in the
    // output depends on the writer's serializeNulls setting.
    writer.name("userId")
    this.nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("nickname")
    this.nullableStringAdapter.toJson(writer, value_.nickname)
    writer.name("mailAddress")
    this.nullableStringAdapter.toJson(writer, value_.mailAddress)
    writer.name("description")
    this.nullableStringAdapter.toJson(writer, value_.description)
    writer.name("screenshots")
    this.listOfStringAdapter.toJson(writer, value_.screenshots)
    writer.name("logs")
    this.stringAdapter.toJson(writer, value_.logs)
    writer.name("clientVersion")
    this.stringAdapter.toJson(writer, value_.clientVersion)
    writer.name("matchId")
    this.nullableStringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    this.nullableIntAdapter.toJson(writer, value_.round)
    writer.name("attributes")
    this.nullableMapOfStringStringAdapter.toJson(writer, value_.attributes)
    writer.name("matchJson")
    this.nullableStringAdapter.toJson(writer, value_.matchJson)
    writer.name("matchLogs")
    this.nullableStringAdapter.toJson(writer, value_.matchLogs)
    writer.endObject()
  }
}
