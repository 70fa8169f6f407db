/*
 * Reads and writes AcknowledgeData as a JSON object with the keys gameInfo and acknowledge,
 * handing each value to an adapter fetched from Moshi for its type. Both properties are non-null,
 * so decoding checks for null twice: once as each value is read, and once after the object ends,
 * for keys that never appeared.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Acknowledgement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AcknowledgeDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcknowledgeData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("gameInfo", "acknowledge")

  private val gameInfoDataAdapter: JsonAdapter<GameInfoData> = moshi.adapter(GameInfoData::class.java,
      emptySet(), "gameInfo")

  private val acknowledgementAdapter: JsonAdapter<Acknowledgement> =
      moshi.adapter(Acknowledgement::class.java, emptySet(), "acknowledge")

  override fun toString(): String = "GeneratedJsonAdapter(AcknowledgeData)"

  override fun fromJson(reader: JsonReader): AcknowledgeData {
    var gameInfo: GameInfoData? = null
    var acknowledge: Acknowledgement? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null here fails at once with a JsonDataException naming the key, so a
        // null is never stored.
        0 -> gameInfo = gameInfoDataAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("gameInfo", "gameInfo", reader)

        1 -> acknowledge = acknowledgementAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("acknowledge", "acknowledge", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This runs only after the whole object has been read, so an absent key is reported as
    // missing; for example, {"gameInfo":{...}} alone fails on acknowledge.
    return AcknowledgeData(
        gameInfo = gameInfo ?: throw Util.missingProperty("gameInfo", "gameInfo", reader),
        acknowledge = acknowledge ?: throw Util.missingProperty("acknowledge", "acknowledge",
            reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: AcknowledgeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gameInfo")
    // Output always uses the order gameInfo then acknowledge, whatever the input order was.
    gameInfoDataAdapter.toJson(writer, value_.gameInfo)
    writer.name("acknowledge")
    acknowledgementAdapter.toJson(writer, value_.acknowledge)
    writer.endObject()
  }
}
