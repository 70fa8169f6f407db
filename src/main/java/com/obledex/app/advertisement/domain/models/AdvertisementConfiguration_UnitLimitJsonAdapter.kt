/*
 * Converts JSON objects with "active" and "passive" integer keys to and from
 * AdvertisementConfiguration.UnitLimit. Reading tracks the keys it finds in a bitmask. When one or
 * both keys are missing, it calls the default-arguments constructor, found by reflection, so the
 * class's own defaults apply. Writing always emits both keys.
 */
package com.obledex.app.advertisement.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdvertisementConfiguration_UnitLimitJsonAdapter(moshi: Moshi) : JsonAdapter<AdvertisementConfiguration.UnitLimit>() {

    /**
     * Index 0 clears mask bit 0 and index 1 clears bit 1 in fromJson.
     */
    private val options = JsonReader.Options.of("active", "passive")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "active",
    )

    /**
     * Looked up on the first read that lacks a key, then reused; volatile publishes the reference
     * across threads.
     */
    @Volatile
    private var constructorRef: Constructor<AdvertisementConfiguration.UnitLimit>? = null

    @OptIn(ExperimentalStdlibApi::class)
    public override fun toString(): String = buildString(capacity = 58) {
        append("GeneratedJsonAdapter(")
        append("AdvertisementConfiguration.UnitLimit")
        append(')')
    }

    override fun fromJson(reader: JsonReader): AdvertisementConfiguration.UnitLimit {
        // The zeros are placeholders, used only when the matching key is present; mask0 starts
        // with every bit set, meaning every property is still missing.
        var active: Int? = 0
        var passive: Int? = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    active = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "active", "active", reader,
                        )

                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    passive = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "passive", "passive", reader,
                        )

                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both keys present, bits 0 and 1 are cleared, giving 0xfffffffc. For {"active":3},
        // mask0 is 0xfffffffe, and bit 1 tells the constructor to use passive's default.
        return if (mask0 == 0xfffffffc.toInt()) {
            AdvertisementConfiguration.UnitLimit(
                active = active as Int,
                passive = passive as Int,
            )
        } else {
            // Some properties were absent: the synthetic defaults constructor uses the mask to fill them in.
            val localConstructor = constructorRef
                ?: AdvertisementConfiguration.UnitLimit::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                active,
                passive,
                mask0,
                null,
            )
        }
    }

    /**
     * Throws NullPointerException on a null value; a nullSafe() wrapper is needed to write JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: AdvertisementConfiguration.UnitLimit?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active")
        intAdapter.toJson(writer, value_.active)
        writer.name("passive")
        intAdapter.toJson(writer, value_.passive)
        writer.endObject()
    }
}
