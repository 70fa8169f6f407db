/*
 * Converts JSON objects to and from AdvertisementConfiguration.TriggerParameters with nine fields:
 * five Ints, two String-to-Int maps and two Floats. While reading, a bitmask records which keys
 * were present. If all nine were found, the plain constructor is called. Otherwise the Kotlin
 * default-arguments constructor, found by reflection and cached, fills in the missing properties
 * from that mask. Writing always emits all nine keys in one fixed order.
 */
package com.obledex.app.advertisement.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdvertisementConfiguration_TriggerParametersJsonAdapter(moshi: Moshi) : JsonAdapter<AdvertisementConfiguration.TriggerParameters>() {

    /**
     * selectName returns the index of the matched name in this list, so the order here must match
     * the branch numbers in fromJson and the mask bit each branch clears.
     */
    private val options = JsonReader.Options.of(
        "minUnits", "minTimeIntervalBetweenAds", "minTotalUnits",
        "minDayUnits", "maxAdsPerDay", "increaseThresholdWhen",
        "decreaseThresholdWhen", "ticketGiftProbability", "adFrequencyEasingFactor",
    )

    /**
     * One adapter serves all five Int properties; a JSON null for any of them reaches the
     * unexpectedNull check in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "minUnits",
    )
    /**
     * Reads and writes both threshold maps as Map<String, Integer>, so each JSON object value
     * under those keys must hold integer values.
     */
    private val mapOfStringIntAdapter = moshi.adapter<Map<String, Int>>(
        Types.newParameterizedType(
            MutableMap::class.java, String::class.java, Int::class.javaObjectType,
        ), emptySet(), "increaseThresholdWhen",
    )
    /**
     * Shared by the two Float properties, ticketGiftProbability and adFrequencyEasingFactor.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.javaPrimitiveType, emptySet(), "ticketGiftProbability",
    )

    /**
     * Filled on the first read that lacks a key and reused after that. Volatile makes a stored
     * reference visible to other threads, though two threads may each look it up once.
     */
    @Volatile
    private var constructorRef: Constructor<AdvertisementConfiguration.TriggerParameters>? = null

    @OptIn(ExperimentalStdlibApi::class)
    public override fun toString(): String = buildString(capacity = 66) {
        append("GeneratedJsonAdapter(")
        append("AdvertisementConfiguration.TriggerParameters")
        append(')')
    }

    /**
     * Reads one JSON object key by key. A present key overwrites its local and clears its mask
     * bit. A repeated key keeps the last value, and unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): AdvertisementConfiguration.TriggerParameters {
        // These starting values are only placeholders. When a key is absent, its mask bit stays
        // set and the defaults constructor ignores the placeholder in that position.
        var minUnits: Int? = 0
        var minTimeIntervalBetweenAds: Int? = 0
        var minTotalUnits: Int? = 0
        var minDayUnits: Int? = 0
        var maxAdsPerDay: Int? = 0
        var increaseThresholdWhen: Map<String, Int>? = null
        var decreaseThresholdWhen: Map<String, Int>? = null
        var ticketGiftProbability: Float? = 0f
        var adFrequencyEasingFactor: Float? = 0f
        // All bits start set. Bit n is cleared when the key at options index n is read, so the low
        // nine bits end up set exactly for the absent properties.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a present key is rejected with a JsonDataException naming
                    // the property and the reader path, rather than being replaced by a default.
                    minUnits = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "minUnits", "minUnits", reader,
                        )

                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    minTimeIntervalBetweenAds = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "minTimeIntervalBetweenAds",
                            "minTimeIntervalBetweenAds",
                            reader,
                        )

                    mask0 = mask0 and 0xfffffffd.toInt()
                }

                2 -> {
                    minTotalUnits = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "minTotalUnits", "minTotalUnits", reader,
                        )

                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    minDayUnits = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "minDayUnits", "minDayUnits", reader,
                        )

                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    maxAdsPerDay = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "maxAdsPerDay", "maxAdsPerDay", reader,
                        )

                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    increaseThresholdWhen = mapOfStringIntAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "increaseThresholdWhen",
                            "increaseThresholdWhen",
                            reader,
                        )

                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    decreaseThresholdWhen = mapOfStringIntAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "decreaseThresholdWhen",
                            "decreaseThresholdWhen",
                            reader,
                        )

                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    ticketGiftProbability = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "ticketGiftProbability",
                            "ticketGiftProbability",
                            reader,
                        )

                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    adFrequencyEasingFactor = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "adFrequencyEasingFactor",
                            "adFrequencyEasingFactor",
                            reader,
                        )

                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                -1 -> {
                    // Names outside options leave the mask untouched; both the name and its whole
                    // value, nested or not, are consumed.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if every key except maxAdsPerDay appears, mask0 ends as 0xfffffe10, bit 4 is
        // still set, and the reflective path supplies maxAdsPerDay's default.
        return if (mask0 == 0xfffffe00.toInt()) {
            AdvertisementConfiguration.TriggerParameters(
                minUnits = minUnits as Int,
                minTimeIntervalBetweenAds = minTimeIntervalBetweenAds as Int,
                minTotalUnits = minTotalUnits as Int,
                minDayUnits = minDayUnits as Int,
                maxAdsPerDay = maxAdsPerDay as Int,
                increaseThresholdWhen = increaseThresholdWhen as Map<String, Int>,
                decreaseThresholdWhen = decreaseThresholdWhen as Map<String, Int>,
                ticketGiftProbability = ticketGiftProbability as Float,
                adFrequencyEasingFactor = adFrequencyEasingFactor as Float,
            )
        } else {
            // Some properties were absent: the synthetic defaults constructor uses the mask to fill them in.
            val localConstructor = constructorRef
                ?: AdvertisementConfiguration.TriggerParameters::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Map::class.java, Map::class.java,
                    Float::class.javaPrimitiveType, Float::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then the mask, then null for the
            // DefaultConstructorMarker slot; an absent map is passed as null here and replaced by
            // its default.
            localConstructor.newInstance(
                minUnits,
                minTimeIntervalBetweenAds,
                minTotalUnits,
                minDayUnits,
                maxAdsPerDay,
                increaseThresholdWhen,
                decreaseThresholdWhen,
                ticketGiftProbability,
                adFrequencyEasingFactor,
                mask0,
                null,
            )
        }
    }

    /**
     * Emits keys in the same order as options, delegating each value to the adapter chosen for its
     * type.
     */
    override fun toJson(writer: JsonWriter, value_: AdvertisementConfiguration.TriggerParameters?) {
        // Null is refused here; the message points callers to nullSafe(), which writes a JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minUnits")
        intAdapter.toJson(writer, value_.minUnits)
        writer.name("minTimeIntervalBetweenAds")
        intAdapter.toJson(writer, value_.minTimeIntervalBetweenAds)
        writer.name("minTotalUnits")
        intAdapter.toJson(writer, value_.minTotalUnits)
        writer.name("minDayUnits")
        intAdapter.toJson(writer, value_.minDayUnits)
        writer.name("maxAdsPerDay")
        intAdapter.toJson(writer, value_.maxAdsPerDay)
        writer.name("increaseThresholdWhen")
        mapOfStringIntAdapter.toJson(writer, value_.increaseThresholdWhen)
        writer.name("decreaseThresholdWhen")
        mapOfStringIntAdapter.toJson(writer, value_.decreaseThresholdWhen)
        writer.name("ticketGiftProbability")
        floatAdapter.toJson(writer, value_.ticketGiftProbability)
        writer.name("adFrequencyEasingFactor")
        floatAdapter.toJson(writer, value_.adFrequencyEasingFactor)
        writer.endObject()
    }
}
