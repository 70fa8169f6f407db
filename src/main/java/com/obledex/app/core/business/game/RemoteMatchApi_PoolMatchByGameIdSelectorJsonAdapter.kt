/*
 * Converts a PoolMatchByGameIdSelector to and from a JSON object with the keys "type", "gameId"
 * and "poolDateIsGT", each handled by an adapter fetched from Moshi when this adapter is built.
 * fromJson accepts the keys in any order, rejects a null "type" or "gameId", skips unknown keys,
 * and uses mask0 to track whether "type" appeared. If "type" is present it calls the constructor
 * directly. Otherwise it looks up the synthetic constructor once, keeps it in constructorRef, and
 * lets the default for "type" apply.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.PoolMatchByGameIdSelector
import com.obledex.app.core.business.game.RemoteMatchApi.PoolSelectorType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class RemoteMatchApi_PoolMatchByGameIdSelectorJsonAdapter(moshi: Moshi) : JsonAdapter<PoolMatchByGameIdSelector>() {
    private val options: Options = Options.of("type", "gameId", "poolDateIsGT")
    private val poolSelectorTypeAdapter: JsonAdapter<PoolSelectorType> =
          moshi.adapter(PoolSelectorType::class.java, emptySet(), "type")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
          "gameId")
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
          "poolDateIsGT")

    override fun fromJson(reader: JsonReader): PoolMatchByGameIdSelector {
        var type: PoolSelectorType? = null
        var gameId: String? = null
        var poolDateIsGT: Date? = null
        // Bit 0 stands for the type parameter, and a set bit tells the synthetic constructor to
        // use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // type must not be null.
                    type = poolSelectorTypeAdapter.fromJson(reader) ?: throw
			Util.unexpectedNull("type", "type", reader)
                    // Clearing bit 0 of -1 gives -2, which marks type as supplied.
                    mask0 = -2
                }
                1 -> {
                    // gameId must not be null.
                    gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId",
                          "gameId", reader)
                }
                // Reading poolDateIsGT leaves mask0 unchanged, and a JSON null is stored as null.
                2 -> {
                    // poolDateIsGT
                    poolDateIsGT = nullableDateAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue skips the whole value, including a nested object or array, so the
                    // loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

	// This branch is reached only after the type case ran, so type!! cannot fail here, while a
	// missing gameId still throws.
	if (mask0 == -2) {
            // All parameters with defaults were present, can construct directly.
            return PoolMatchByGameIdSelector(
		        type = type!!,
		        gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
		        poolDateIsGT = poolDateIsGT
	        )
        } else {
            // Some parameters with defaults are missing; the synthetic constructor applies them using the mask.
            constructorRef ?: run {
	            constructorRef = PoolMatchByGameIdSelector::class.java.getDeclaredConstructor(PoolSelectorType::class.java, String::class.java, Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            }
             // type may still be null here; its set mask bit has the constructor substitute the
             // default.
             return constructorRef!!.newInstance(
		        type,
		        gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
		        poolDateIsGT,
		        mask0,
		        /*DefaultConstructorMarker*/ null)
        }
    }

    /**
     * Writes all three keys every time, in the same order as options.
     */
    override fun toJson(writer: JsonWriter, value_: PoolMatchByGameIdSelector?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        poolSelectorTypeAdapter.toJson(writer, value_.type)

        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)

        writer.name("poolDateIsGT")
        nullableDateAdapter.toJson(writer, value_.poolDateIsGT)

        writer.endObject()
    }

    /**
     * The capacity of 62 is the exact length: 21 for the prefix, 40 for the type name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(62) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.PoolMatchByGameIdSelector").append(')')
          }

    @Volatile
    private var constructorRef: Constructor<PoolMatchByGameIdSelector>? = null
}
