/*
 * Converts a ChatId to and from a JSON string; a JSON null maps to null, and any other token is
 * consumed and read as null.
 */
package com.obledex.app.core.json

import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonReader.Token.STRING
import com.squareup.moshi.JsonWriter

class ChatIdAdapter : JsonAdapter<ChatId>() {

    override fun fromJson(reader: JsonReader): ChatId? {
        return when (reader.peek()) {
            STRING -> ChatId.valueOf(reader.nextString())
            NULL   -> reader.nextNull()
            else   -> { reader.skipValue(); null }
        }
    }

    override fun toJson(writer: JsonWriter, value: ChatId?) {
        if (value != null) {
            writer.value(value.value)
        } else {
            writer.nullValue()
        }
    }
}
