/*
 * Reads and writes AdvertisementConfiguration as a JSON object with two keys, handing each nested
 * object to an adapter that Moshi looks up once at construction. fromJson matches names against a
 * prebuilt options table and skips unknown keys. It uses a default nested object for any key that
 * is absent. toJson writes both keys, in a fixed order.
 */
package com.obledex.app.advertisement.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdvertisementConfigurationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdvertisementConfiguration>() {

    /**
     * The index order here matches the branches in fromJson: 0 is triggerParameters and 1 is
     * cardParameters.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("triggerParameters", "cardParameters")
    private val triggerParametersAdapter: JsonAdapter<AdvertisementConfiguration.TriggerParameters> = moshi.adapter(AdvertisementConfiguration.TriggerParameters::class.java, emptySet(), "triggerParameters")
    private val cardParametersAdapter: JsonAdapter<AdvertisementConfiguration.CardParameters> = moshi.adapter(AdvertisementConfiguration.CardParameters::class.java, emptySet(), "cardParameters")

    override fun fromJson(reader: JsonReader): AdvertisementConfiguration {
        reader.beginObject()
        var triggerParameters: AdvertisementConfiguration.TriggerParameters? = null
        var cardParameters: AdvertisementConfiguration.CardParameters? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key fails with a JsonDataException instead of
                // falling back to the default.
                0 -> triggerParameters = triggerParametersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("triggerParameters", "triggerParameters", reader)
                1 -> cardParameters = cardParametersAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardParameters", "cardParameters", reader)
                else -> {
                    // selectName returned -1 here, so the unmatched name and its whole value are
                    // skipped, which keeps the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AdvertisementConfiguration(
            triggerParameters ?: AdvertisementConfiguration.TriggerParameters(),
            cardParameters ?: AdvertisementConfiguration.CardParameters()
        )
    }

    override fun toJson(writer: JsonWriter, value_: AdvertisementConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("triggerParameters").also {
            triggerParametersAdapter.toJson(writer, value_.triggerParameters)
        }
        writer.name("cardParameters").also {
            cardParametersAdapter.toJson(writer, value_.cardParameters)
        }
        writer.endObject()
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter")
        append("(AdvertisementConfiguration)")
    }

}
