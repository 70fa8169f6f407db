/*
 * Moshi adapter that reads and writes the MailAddress event payload, an object with one nullable
 * address field. Parsing walks the object's names, hands the address value to the adapter Moshi
 * supplies for RemoteMailAddress, and skips every other name; writing emits that single field.
 */
package com.obledex.app.feature.settings.data.remote

import com.obledex.app.feature.settings.data.model.remote.RemoteMailAddress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated from [RemoteMailApi.MailAddressData] for Moshi.
 */
class RemoteMailApi_MailAddressDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteMailApi.MailAddressData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("address")

    private val nullableRemoteMailAddressAdapter: JsonAdapter<RemoteMailAddress?> = moshi.adapter(RemoteMailAddress::class.java,
            emptySet(), "address")
	
    override fun toString(): String = buildString { append("GeneratedJsonAdapter(").append("RemoteMailApi.MailAddressData").append(')') }

    override fun fromJson(reader: JsonReader): RemoteMailApi.MailAddressData {
        var address: RemoteMailAddress? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null and a missing name both leave address null, and no error is raised.
                0 -> address = nullableRemoteMailAddressAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value leaves the reader at the next name, so
                    // extra server fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RemoteMailApi.MailAddressData(
            address = address,
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteMailApi.MailAddressData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("address")
        nullableRemoteMailAddressAdapter.toJson(writer, value_.address)
        writer.endObject()
    }
}
