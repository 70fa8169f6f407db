package com.obledex.app.core.json

import com.obledex.app.core.business.game.model.MatchKey
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class MatchKeyAdapter: JsonAdapter<MatchKey>() {

    /**
     * Tokens other than a string or null are skipped and return null, so reading can continue.
     */
    override fun fromJson(reader: JsonReader): MatchKey? {
        return when(reader.peek()) {
            JsonReader.Token.STRING -> MatchKey.fromString(reader.nextString())
            JsonReader.Token.NULL -> reader.nextNull()
            else -> { reader.skipValue(); null }
        }
    }

    override fun toJson(writer: JsonWriter, value: MatchKey?) {
        if (value != null) {
            // The toString form must be one MatchKey.fromString accepts, or values will not read
            // back.
            writer.value(value.toString())
        } else {
            writer.nullValue()
        }
    }

}
