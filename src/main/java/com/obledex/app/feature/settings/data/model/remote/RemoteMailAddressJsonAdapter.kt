/*
 * Turns JSON objects into RemoteMailAddress and back using Moshi's streaming reader and writer.
 * fromJson reads each name by index into local variables and records in a bit mask which defaulted
 * fields were seen. If both bounce flags were present it calls the normal constructor; otherwise
 * it uses Kotlin's synthetic defaults constructor, found by reflection and cached. toJson writes
 * all five fields in declaration order.
 */
package com.obledex.app.feature.settings.data.model.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated from [RemoteMailAddress] for Moshi.
 */
class RemoteMailAddressJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteMailAddress>() {
    /**
     * Stored after the first reflective lookup. Volatile so other threads see the stored
     * reference; a race at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteMailAddress>? = null

    /**
     * A name's position in this list is the index selectName returns and the when branches match,
     * so reordering it would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("address", "verified",
            "marketingOptIn", "softBounce", "hardBounce")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "address")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "verified")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "softBounce")
	
    override fun toString(): String = buildString { append("GeneratedJsonAdapter(").append("RemoteMailAddress").append(')') }

    override fun fromJson(reader: JsonReader): RemoteMailAddress {
        var address: String? = null
        var verified: Boolean? = null
        var marketingOptIn: Boolean? = null
        var softBounce: Boolean? = false
        var hardBounce: Boolean? = false
        // All bits start set. Bit 3 (0x8) stands for softBounce and bit 4 (0x10) for hardBounce,
        // matching their parameter positions, and a bit is cleared once that field is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> address = nullableStringAdapter.fromJson(reader)
                1 -> verified = nullableBooleanAdapter.fromJson(reader)
                2 -> marketingOptIn = nullableBooleanAdapter.fromJson(reader)
                3 -> {
                    // A JSON null here fails the parse rather than falling back to false.
                    softBounce = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("softBounce", "softBounce", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    hardBounce = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hardBounce", "hardBounce", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing both bits gives 0xffffffff and not 0x18 = 0xffffffe7. If only softBounce
        // appeared, the mask is 0xfffffff7, so the reflective path runs instead.
        return if (mask0 == 0xffffffe7.toInt()) {
            // All parameters with defaults are provided.
            RemoteMailAddress(
                address = address,
                verified = verified,
                marketingOptIn = marketingOptIn,
                softBounce = softBounce!!,
                hardBounce = hardBounce!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RemoteMailAddress> = this.constructorRef ?: RemoteMailAddress::class.java.getDeclaredConstructor(String::class.java,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The synthetic constructor takes the mask plus a trailing marker argument and uses
            // the declared default for each parameter whose bit is still set, so hardBounce
            // becomes false in that example.
            localConstructor.newInstance(
                address,
                verified,
                marketingOptIn,
                softBounce,
                hardBounce,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RemoteMailAddress?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("address")
        nullableStringAdapter.toJson(writer, value_.address)
        writer.name("verified")
        nullableBooleanAdapter.toJson(writer, value_.verified)
        writer.name("marketingOptIn")
        nullableBooleanAdapter.toJson(writer, value_.marketingOptIn)
        writer.name("softBounce")
        booleanAdapter.toJson(writer, value_.softBounce)
        writer.name("hardBounce")
        booleanAdapter.toJson(writer, value_.hardBounce)
        writer.endObject()
    }
}
