/*
 * Converts java.util.Currency to and from its ISO 4217 code string.
 */
package com.obledex.app.core.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.STRING
import com.squareup.moshi.JsonWriter
import java.util.Currency

class CurrencyAdapter : JsonAdapter<Currency>() {

    override fun fromJson(reader: JsonReader): Currency? {
        // Every non-string token, JSON null included, is skipped and read as null; an unknown code
        // makes Currency.getInstance throw.
        return when (reader.peek()) {
            STRING -> Currency.getInstance(reader.nextString())
            else   -> { reader.skipValue(); null }
        }
    }

    override fun toJson(writer: JsonWriter, value: Currency?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value.currencyCode)
        }
    }
}
