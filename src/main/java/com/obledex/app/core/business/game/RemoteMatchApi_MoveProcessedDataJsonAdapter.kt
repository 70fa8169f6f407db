/*
 * Reads and writes a MoveProcessedData as a JSON object with the keys "match" and "moves", passing
 * each value to an adapter taken from the Moshi instance at construction. fromJson walks the
 * object once and notes whether "moves" appeared. It then builds the result either through the
 * normal constructor or through a reflected constructor that fills in the default for "moves".
 * toJson writes both keys back in a fixed order.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.MoveProcessedData
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteMatchApi_MoveProcessedDataJsonAdapter(moshi: Moshi) : JsonAdapter<MoveProcessedData>() {
    /**
     * selectName gives the position of a key in this list, so 0 is "match", 1 is "moves" and -1
     * any other key.
     */
    private val options: Options = Options.of("match", "moves")
    private val matchAdapter: JsonAdapter<Match> = moshi.adapter(Match::class.java, emptySet(),
          "match")
    private val nullableListOfMoveAdapter: JsonAdapter<List<Move>?> =
          moshi.adapter(Types.newParameterizedType(List::class.java, Move::class.java), emptySet(),
          "moves")

    override fun fromJson(reader: JsonReader): MoveProcessedData {
        var match: Match? = null
        var moves: List<Move>? = null
        // Each set bit marks a constructor parameter that should take its default, so -1 starts
        // with every default active.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // match must not be null.
                    match = matchAdapter.fromJson(reader) ?: throw Util.unexpectedNull("match",
                          "match", reader)
                }
                1 -> {
                    // moves
                    moves = nullableListOfMoveAdapter.fromJson(reader)
                    // Clearing bit 1, the moves parameter, turns -1 into -3, even when the JSON
                    // value is null, so an explicit null replaces the default.
                    mask0 = -3
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

	// "match" has no mask bit, so both branches check it for absence on their own.
	if (mask0 == -3) {
            // All parameters with defaults were present, can construct directly.
            return MoveProcessedData(
		        match = match ?: throw Util.missingProperty("match", "match", reader),
		        moves = moves
	        )
        } else {
            // Some parameters with defaults are missing; the synthetic constructor applies them using the mask.
            constructorRef ?: run {
	            constructorRef = MoveProcessedData::class.java.getDeclaredConstructor(Match::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            }
             // The trailing int and null fill the mask and marker slots of the synthetic
             // constructor, which applies the default for each set bit.
             return constructorRef!!.newInstance(
		        match ?: throw Util.missingProperty("match", "match", reader),
		        moves,
		        mask0,
		        /*DefaultConstructorMarker*/ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: MoveProcessedData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("match")
        matchAdapter.toJson(writer, value_.match)

        writer.name("moves")
        nullableListOfMoveAdapter.toJson(writer, value_.moves)

        writer.endObject()
    }

    /**
     * The capacity of 54 is the exact length: 21 for the prefix, 32 for the type name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.MoveProcessedData").append(')') }

    @Volatile
    private var constructorRef: Constructor<MoveProcessedData>? = null
}
