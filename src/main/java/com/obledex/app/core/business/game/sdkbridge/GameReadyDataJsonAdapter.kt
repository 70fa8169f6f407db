/*
 * Reads and writes GameReadyData as a JSON object whose only known key, gameInfo, is handed to
 * Moshi's adapter for GameInfoData; other keys are skipped.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class GameReadyDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameReadyData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("gameInfo")

    /**
     * Resolved through Moshi, so GameInfoData's own adapter handles the nested object, including
     * its default for waitingForBackendMove.
     */
    private val gameInfoDataAdapter: JsonAdapter<GameInfoData> = moshi.adapter(
        GameInfoData::class.java,
        emptySet(), "gameInfo")

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("GameReadyData").append(')')
        }

    override fun fromJson(reader: JsonReader): GameReadyData {
        var gameInfo: GameInfoData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is gameInfo; -1 marks any other key, whose value is skipped whole.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null gameInfo throws at once; a repeated key keeps the last value.
                    gameInfo = gameInfoDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("gameInfo", "gameInfo", reader)
                }
            }
        }
        reader.endObject()
        // An object without gameInfo, such as {}, throws missingProperty after endObject.
        return GameReadyData(
            gameInfo = gameInfo ?: throw Util.missingProperty("gameInfo", "gameInfo", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GameReadyData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gameInfo")
        gameInfoDataAdapter.toJson(writer, value_.gameInfo)
        writer.endObject()
    }
}
