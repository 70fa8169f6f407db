/*
 * Maps a PoolMatchByLanguageAndRegionSelector to and from a JSON object with the keys "type",
 * "region", "languages" and "poolDateIsGT". Each value goes through its own adapter obtained from
 * Moshi at construction, including one for a list of strings. fromJson reads the keys in any order
 * and throws on a null "type", "region" or "languages". It throws on a missing "region" or
 * "languages", but a missing "type" only leaves bit 0 of mask0 set. When that bit is set, the
 * result comes from a reflected synthetic constructor cached in constructorRef, which supplies the
 * default type.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.PoolMatchByLanguageAndRegionSelector
import com.obledex.app.core.business.game.RemoteMatchApi.PoolSelectorType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class RemoteMatchApi_PoolMatchByLanguageAndRegionSelectorJsonAdapter(moshi: Moshi) :
      JsonAdapter<PoolMatchByLanguageAndRegionSelector>() {
    /**
     * Indices 0 to 3 returned by selectName follow this order, and -1 means the key is not listed.
     */
    private val options: Options = Options.of("type", "region", "languages", "poolDateIsGT")
    private val poolSelectorTypeAdapter: JsonAdapter<PoolSelectorType> =
          moshi.adapter(PoolSelectorType::class.java, emptySet(), "type")
    private val regionAdapter: JsonAdapter<Region> = moshi.adapter(Region::class.java, emptySet(),
          "region")
    /**
     * Built as the parameterized type List<String>, so Moshi resolves an adapter for the element
     * type, not a raw list.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
          moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "languages")
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
          "poolDateIsGT")

    override fun fromJson(reader: JsonReader): PoolMatchByLanguageAndRegionSelector {
        var type: PoolSelectorType? = null
        var region: Region? = null
        var languages: List<String>? = null
        var poolDateIsGT: Date? = null
        // All bits start set, so every parameter with a default would take it. Only the type case
        // clears a bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // type must not be null.
                    type = poolSelectorTypeAdapter.fromJson(reader) ?: throw
			Util.unexpectedNull("type", "type", reader)
                    // -1 with bit 0 cleared is -2, which records that type came from the JSON.
                    mask0 = -2
                }
                1 -> {
                    // region must not be null.
                    region = regionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region",
                          "region", reader)
                }
                // An absent "languages" is caught after the loop, while an explicit null fails
                // right here with a different error.
                2 -> {
                    // languages must not be null.
                    languages = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                          "languages", "languages", reader)
                }
                // poolDateIsGT never changes mask0, so a null or missing value reaches the
                // constructor as null.
                3 -> {
                    // poolDateIsGT
                    poolDateIsGT = nullableDateAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed together with their values, so extra fields in the
                    // JSON are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

	// With -2 the direct constructor is used and type!! is sure to hold a value, since only a
	// non-null read sets -2.
	if (mask0 == -2) {
            // All parameters with defaults were present, can construct directly.
            return PoolMatchByLanguageAndRegionSelector(
		        type = type!!,
		        region = region ?: throw Util.missingProperty("region", "region", reader),
		        languages = languages ?: throw Util.missingProperty("languages", "languages", reader),
		        poolDateIsGT = poolDateIsGT
	        )
        } else {
            // Some parameters with defaults are missing; the synthetic constructor applies them using the mask.
            constructorRef ?: run {
	            constructorRef = PoolMatchByLanguageAndRegionSelector::class.java.getDeclaredConstructor(PoolSelectorType::class.java, Region::class.java, List::class.java, Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            }
             // Arguments follow the declared parameter order, and then the mask and the marker,
             // matching the types passed to getDeclaredConstructor.
             return constructorRef!!.newInstance(
		        type,
		        region ?: throw Util.missingProperty("region", "region", reader),
		        languages ?: throw Util.missingProperty("languages", "languages", reader),
		        poolDateIsGT,
		        mask0,
		        /*DefaultConstructorMarker*/ null)
        }
    }

    /**
     * Every key is written on each call, in options order, whatever was present when the value was
     * read.
     */
    override fun toJson(writer: JsonWriter, value_: PoolMatchByLanguageAndRegionSelector?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        poolSelectorTypeAdapter.toJson(writer, value_.type)

        writer.name("region")
        regionAdapter.toJson(writer, value_.region)

        writer.name("languages")
        listOfStringAdapter.toJson(writer, value_.languages)

        writer.name("poolDateIsGT")
        nullableDateAdapter.toJson(writer, value_.poolDateIsGT)

        writer.endObject()
    }

    /**
     * The capacity of 73 is the exact length: 21 for the prefix, 51 for the type name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(73) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.PoolMatchByLanguageAndRegionSelector")
                .append(')') }

    @Volatile
    private var constructorRef: Constructor<PoolMatchByLanguageAndRegionSelector>? = null
}
