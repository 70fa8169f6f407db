/*
 * Maps RemotePuzzleApi.PuzzleGameStatusByUserIdSelector to and from a JSON object with keys
 * "type", "userId" and "gameId". "type" and "gameId" have constructor defaults, so fromJson
 * records in mask0 which of them were read. It calls the plain constructor when both were read,
 * and otherwise the defaults constructor found by reflection and cached in constructorRef.
 * "userId" has no default and must be present.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

public class RemotePuzzleApi_PuzzleGameStatusByUserIdSelectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleGameStatusByUserIdSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "userId", "gameId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "gameId")

  @Volatile
  private var constructorRef: Constructor<RemotePuzzleApi.PuzzleGameStatusByUserIdSelector>? = null

  public override fun toString(): String = buildString(70) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleApi.PuzzleGameStatusByUserIdSelector").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemotePuzzleApi.PuzzleGameStatusByUserIdSelector {
    var type: String? = null
    var userId: String? = null
    var gameId: String? = null
    // All bits start set, meaning "use the default". Bit 0 tracks type and bit 2 tracks gameId.
    // Bit 1, for userId, is never cleared because userId has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        2 -> {
          // An explicit JSON null is kept and still clears bit 2, so null overrides gameId's
          // default.
          gameId = nullableStringAdapter.fromJson(reader)
          // $mask is inverted, so we flip the bit off.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffa is -1 with bits 0 and 2 cleared, which means both defaulted keys were read. For
    // {"type":"a","userId":"u"}, mask0 stays at 0xfffffffe, so the reflective branch runs and
    // gameId takes its default.
    if (mask0 == 0xfffffffa.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemotePuzzleApi.PuzzleGameStatusByUserIdSelector(
          type = type as String,
          userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
          gameId = gameId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RemotePuzzleApi.PuzzleGameStatusByUserIdSelector> =
          this.constructorRef ?:
          RemotePuzzleApi.PuzzleGameStatusByUserIdSelector::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask, then null for the marker.
      // Any parameter whose bit is still set is replaced by its default, even though null is
      // passed here.
      return localConstructor.newInstance(
          type,
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          gameId,
          mask0,
          null
      )
    }
  }

  /**
   * All three keys are written, and "gameId" is written even when its value is null.
   */
  public override fun toJson(writer: JsonWriter,
      value_: RemotePuzzleApi.PuzzleGameStatusByUserIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("gameId")
    nullableStringAdapter.toJson(writer, value_.gameId)
    writer.endObject()
  }
}
