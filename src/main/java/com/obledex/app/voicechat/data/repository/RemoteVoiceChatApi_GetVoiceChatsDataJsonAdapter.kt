/*
 * Maps GetVoiceChatsData to a JSON object holding one required array, "selectors", and Moshi's
 * VoiceChatSelector adapter handles each element of it. Unknown keys are skipped. The array must
 * be present and non-null, though an empty array is accepted.
 */
package com.obledex.app.voicechat.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteVoiceChatApi_GetVoiceChatsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteVoiceChatApi.GetVoiceChatsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  /**
   * The parameterized Collection<VoiceChatSelector> type leads Moshi to a collection adapter that
   * reads a JSON array and delegates every element.
   */
  private val collectionOfVoiceChatSelectorAdapter:
      JsonAdapter<Collection<RemoteVoiceChatApi.VoiceChatSelector>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java,
      RemoteVoiceChatApi.VoiceChatSelector::class.java), emptySet(), "selectors")

  public override fun toString(): String = "GeneratedJsonAdapter(${"RemoteVoiceChatApi.GetVoiceChatsData"})"

  public override fun fromJson(reader: JsonReader): RemoteVoiceChatApi.GetVoiceChatsData {
    var selectors: Collection<RemoteVoiceChatApi.VoiceChatSelector>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // {"selectors":null} fails here with a JsonDataException, while {"selectors":[]} passes
          // with an empty collection.
          selectors = collectionOfVoiceChatSelectorAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("selectors", "selectors", reader)
        }
        -1 -> {
          // selectName does not consume an unmatched name, so the name is skipped first and then
          // its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteVoiceChatApi.GetVoiceChatsData(
        selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteVoiceChatApi.GetVoiceChatsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    collectionOfVoiceChatSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
