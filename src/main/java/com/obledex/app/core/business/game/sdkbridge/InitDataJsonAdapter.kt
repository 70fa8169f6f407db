/*
 * Converts InitData to and from a JSON object with Moshi's streaming reader and writer, using one
 * delegate adapter per property that is fetched from the Moshi instance at construction. Reading
 * matches each key against a fixed name table and stores the value in a local variable. Unknown
 * keys are skipped. The four required properties are checked only after the closing brace. Writing
 * emits all seven names in declaration order through the same adapters.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InitDataJsonAdapter(moshi: Moshi) : JsonAdapter<InitData>() {

    /**
     * The position of each name here is the index that selectName returns, so fromJson branches 0
     * to 6 depend on this order; reordering one without the other would put values into the wrong
     * properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "players", "moves", "acknowledge", "settings", "options", "game", "environment"
    )

    private val listOfIncomingPlayerAdapter: JsonAdapter<List<IncomingPlayer>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, IncomingPlayer::class.java), emptySet(), "players"
    )

    private val nullableListOfMoveAdapter: JsonAdapter<List<Move>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Move::class.java), emptySet(), "moves"
    )

    private val nullableAcknowledgementAdapter: JsonAdapter<Acknowledgement?> = moshi.adapter(
        Acknowledgement::class.java, emptySet(), "acknowledge"
    )

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "settings"
    )

    private val optionsAdapter: JsonAdapter<Options> = moshi.adapter(
        Options::class.java, emptySet(), "options"
    )

    /**
     * Java reflection types carry no nullability, so this is the same Map<String, Any> type used
     * for settings and environment; only the Kotlin declaration differs, by allowing null values.
     */
    private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "game"
    )

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "environment"
    )

    override fun toString(): String = StringBuilder(30).append("GeneratedJsonAdapter(InitData)").toString()

    override fun fromJson(reader: JsonReader): InitData {
        // Every local starts null so that a key never seen can be told apart from one that was
        // read; if a key appears twice, the later value overwrites the earlier one.
        var players: List<IncomingPlayer>? = null
        var moves: List<Move>? = null
        var acknowledge: Acknowledgement? = null
        var settings: Map<String, Any>? = null
        var options: Options? = null
        var game: Map<String, Any?>? = null
        var environment: Map<String, Any>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null for players fails here at once with unexpectedNull,
                    // whereas leaving the key out fails later with missingProperty.
                    players = listOfIncomingPlayerAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("players", "players", reader)
                }
                1 -> {
                    moves = nullableListOfMoveAdapter.fromJson(reader)
                }
                2 -> {
                    acknowledge = nullableAcknowledgementAdapter.fromJson(reader)
                }
                3 -> {
                    settings = nullableMapOfStringAnyAdapter.fromJson(reader)
                }
                4 -> {
                    // Error messages report the property as options_ and the JSON key as options.
                    options = optionsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("options_", "options", reader)
                }
                5 -> {
                    game = mapOfStringNullableAnyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("game", "game", reader)
                }
                6 -> {
                    environment = mapOfStringAnyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("environment", "environment", reader)
                }
                -1 -> {
                    // An unknown key is consumed together with its whole value, however deeply
                    // nested, so the loop stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Example: an object with players, options, game, environment and an extra key gives null
        // moves, acknowledge and settings and ignores the extra key; removing game makes this step
        // throw missingProperty.
        return InitData(
            players = players ?: throw Util.missingProperty("players", "players", reader),
            moves = moves,
            acknowledge = acknowledge,
            settings = settings,
            options = options ?: throw Util.missingProperty("options_", "options", reader),
            game = game ?: throw Util.missingProperty("game", "game", reader),
            environment = environment ?: throw Util.missingProperty("environment", "environment", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InitData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Nullable properties are still handed to their adapters, which decide how a null value
        // appears in the output.
        writer.beginObject()
        writer.name("players")
        listOfIncomingPlayerAdapter.toJson(writer, value_.players)
        writer.name("moves")
        nullableListOfMoveAdapter.toJson(writer, value_.moves)
        writer.name("acknowledge")
        nullableAcknowledgementAdapter.toJson(writer, value_.acknowledge)
        writer.name("settings")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.settings)
        writer.name("options")
        optionsAdapter.toJson(writer, value_.options)
        writer.name("game")
        mapOfStringNullableAnyAdapter.toJson(writer, value_.game)
        writer.name("environment")
        mapOfStringAnyAdapter.toJson(writer, value_.environment)
        writer.endObject()
    }
}
