/*
 * Maps RemotePuzzleApi.PuzzleGameStatusForActorSelector to and from a JSON object whose only key,
 * "type", has a constructor default. fromJson notes in mask0 whether "type" was read. If it was,
 * fromJson calls the plain constructor; otherwise it calls, through reflection, the defaults
 * constructor kept in constructorRef so the default is applied.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

public class RemotePuzzleApi_PuzzleGameStatusForActorSelectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleGameStatusForActorSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * The reflective lookup runs on the first object that lacks "type", and later calls reuse the
   * cached constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RemotePuzzleApi.PuzzleGameStatusForActorSelector>? = null

  public override fun toString(): String = buildString(70) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleApi.PuzzleGameStatusForActorSelector").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemotePuzzleApi.PuzzleGameStatusForActorSelector {
    var type: String? = null
    // Bit 0 stands for type. While it stays set, the default for type is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          // Assigning instead of masking gives the same value here, because bit 0 is the only bit
          // tracked.
          mask0 = 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This test passes only when "type" was read. For {}, mask0 stays -1 and the reflective branch
    // applies the default.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemotePuzzleApi.PuzzleGameStatusForActorSelector(
          type = type as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RemotePuzzleApi.PuzzleGameStatusForActorSelector> =
          this.constructorRef ?:
          RemotePuzzleApi.PuzzleGameStatusForActorSelector::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // In this branch type is always null and mask0 is -1, so the default constructor logic
      // supplies type.
      return localConstructor.newInstance(
          type,
          mask0,
          null
      )
    }
  }

  public override
      /**
       * Always writes "type". A null value_ throws and is never written as JSON null.
       */
      fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.PuzzleGameStatusForActorSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
