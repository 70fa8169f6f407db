/*
 * Converts a start-puzzle-match request between a JSON object and
 * RemotePuzzleApi.StartPuzzleMatchData through Moshi. fromJson reads the four keys in any order
 * with delegate adapters resolved once from the Moshi instance, and rejects explicit nulls and
 * absent keys for the three required fields. It then picks how to build the object: the plain
 * constructor when "language" was present, or a reflected constructor that applies defaults when
 * it was absent. That constructor is looked up once and cached. toJson writes the same four keys
 * in a fixed order with the same delegates.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemotePuzzleApi_StartPuzzleMatchDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemotePuzzleApi.StartPuzzleMatchData>() {
  /**
   * selectName returns an index into this list, so the when branches 0 to 3 must stay in the same
   * order as these names.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("puzzleId",
      "runIndex", "timezoneOffset", "language")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "puzzleId")

  /**
   * Shared by runIndex and timezoneOffset.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "runIndex")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "language")

  @Volatile
  private var constructorRef: Constructor<RemotePuzzleApi.StartPuzzleMatchData>? = null

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleApi.StartPuzzleMatchData").append(')')
      }
  override fun fromJson(reader: JsonReader): RemotePuzzleApi.StartPuzzleMatchData {
    var puzzleId: String? = null
    var runIndex: Int? = null
    var timezoneOffset: Int? = null
    var language: String? = null
    // Bit 3 cleared once "language" is read; a set bit lets the synthetic constructor apply the default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
        when (reader.selectName(options)) {
          -1 -> reader.skipName().also { reader.skipValue() }
          0 ->
            puzzleId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("puzzleId",
                "puzzleId", reader)
          1 ->
            runIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("runIndex", "runIndex",
                reader)
          2 ->
            timezoneOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timezoneOffset",
                "timezoneOffset", reader)
          3 -> {
            language = nullableStringAdapter.fromJson(reader)
            mask = mask and 0xfffffff7.toInt()
          }
      }
        }
    reader.endObject()
    // Example: {"puzzleId":"p","runIndex":0,"timezoneOffset":60} leaves mask at -1, so the
    // reflected path runs. Adding "language":null clears bit 3, mask then equals 0xfffffff7, and
    // the plain constructor receives null.
    return if(mask==0xfffffff7.toInt()) RemotePuzzleApi.StartPuzzleMatchData(
        puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
        runIndex ?: throw Util.missingProperty("runIndex", "runIndex", reader),
        timezoneOffset ?: throw Util.missingProperty("timezoneOffset", "timezoneOffset", reader),
        language
    )
    else{
      // The parameter list is the four fields, then an Int bitmask, then the marker, and it must
      // match the class's defaults constructor or getDeclaredConstructor throws; @Volatile makes
      // the cached reference visible to other threads.
      val constructorRef = this.constructorRef ?: RemotePuzzleApi.StartPuzzleMatchData::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType,Int::class.javaPrimitiveType,String::class.java,Int::class.javaPrimitiveType,Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also {
              this.constructorRef = it
          }
      // Required fields are checked before the reflective call; mask tells the constructor which
      // parameters to replace with their declared defaults, and the trailing null fills the marker
      // slot.
      constructorRef.newInstance(puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
          runIndex ?: throw Util.missingProperty("runIndex", "runIndex", reader),
          timezoneOffset ?: throw Util.missingProperty("timezoneOffset", "timezoneOffset", reader),
          language,
          mask,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.StartPuzzleMatchData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("puzzleId")
    stringAdapter.toJson(writer, value_.puzzleId)
    writer.name("runIndex")
    intAdapter.toJson(writer, value_.runIndex)
    writer.name("timezoneOffset")
    intAdapter.toJson(writer, value_.timezoneOffset)
    writer.name("language")
    // A null language goes to the writer, and Moshi's JsonWriter drops both the name and the value
    // unless serializeNulls is enabled.
    nullableStringAdapter.toJson(writer, value_.language)
    writer.endObject()
  }
}
