/*
 * Converts RemoteMatchApi.MatchesForActorSelector, with a required boolean "includeMoves" and a
 * "type" enum value that the class can default. fromJson tracks in mask0 whether "type" was seen
 * and then builds the object either with the plain constructor or with a cached reflective
 * constructor that applies the default for type.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteMatchApi_MatchesForActorSelectorJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteMatchApi.MatchesForActorSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("includeMoves", "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "includeMoves")

  private val matchSelectorTypeAdapter: JsonAdapter<RemoteMatchApi.MatchSelectorType> =
      moshi.adapter(RemoteMatchApi.MatchSelectorType::class.java, emptySet(), "type")

  /**
   * Filled on the first read that lacks "type" and reused afterwards; volatile makes the stored
   * reference visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteMatchApi.MatchesForActorSelector>? = null

  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.MatchesForActorSelector").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.MatchesForActorSelector {
    var includeMoves: Boolean? = null
    var type: RemoteMatchApi.MatchSelectorType? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // includeMoves clears no bit in mask0; its absence is caught by missingProperty after the
        // loop.
        0 -> {
          includeMoves = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("includeMoves",
              "includeMoves", reader)
        }
        1 -> {
          type = matchSelectorTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          // Bit 1 is the second parameter, type; clearing it turns -1 into 0xfffffffd.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffd.toInt()) {
      // Taken only when the type branch ran, and that branch never stores null, so the cast of
      // type below holds.
      return RemoteMatchApi.MatchesForActorSelector(
          includeMoves = includeMoves ?: throw Util.missingProperty("includeMoves", "includeMoves",
              reader),
          type = type as RemoteMatchApi.MatchSelectorType
      )
    }
    // Example: {"includeMoves": true} leaves mask0 at -1, so this constructor gets includeMoves =
    // true, type = null and mask 0xffffffff, and bit 1 tells it to use the default type; the
    // trailing null is the marker argument.
    val localConstructor = constructorRef ?:
        RemoteMatchApi.MatchesForActorSelector::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        RemoteMatchApi.MatchSelectorType::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        includeMoves ?: throw Util.missingProperty("includeMoves", "includeMoves", reader),
        type,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.MatchesForActorSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("includeMoves")
    booleanAdapter.toJson(writer, value_.includeMoves)
    writer.name("type")
    matchSelectorTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
