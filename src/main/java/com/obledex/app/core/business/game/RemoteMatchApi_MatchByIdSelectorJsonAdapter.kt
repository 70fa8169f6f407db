/*
 * Converts RemoteMatchApi.MatchByIdSelector to and from a JSON object with "matchId", "round" and
 * "type", where type is a MatchSelectorType read by the adapter Moshi provides for it. matchId and
 * round must be present and non-null. type may be left out but not set to null, and mask0 records
 * whether it appeared. That mask chooses between the direct constructor and a reflective
 * default-arguments constructor kept in constructorRef, and toJson always writes the three keys in
 * order.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteMatchApi_MatchByIdSelectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.MatchByIdSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "matchId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "round")

  private val matchSelectorTypeAdapter: JsonAdapter<RemoteMatchApi.MatchSelectorType> =
      moshi.adapter<RemoteMatchApi.MatchSelectorType>(RemoteMatchApi.MatchSelectorType::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<RemoteMatchApi.MatchByIdSelector>? = null

  override fun toString(): String =
      buildString(54) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.MatchByIdSelector").append(')') 
        }

  override fun fromJson(reader: JsonReader): RemoteMatchApi.MatchByIdSelector {
    reader.beginObject()
    var matchId: String? = null
    var round: Int? = null
    var type: RemoteMatchApi.MatchSelectorType? = null
    // -1 has every bit set. Bit 2 stands for type, the third parameter, and is the only bit this
    // adapter clears.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          matchId = stringAdapter.fromJson(reader)
          if (matchId == null) {
            throw Util.unexpectedNull("matchId", "matchId", reader)
          }
        }
        1 -> {
          round = intAdapter.fromJson(reader)
          if (round == null) {
            throw Util.unexpectedNull("round", "round", reader)
          }
        }
        2 -> {
          type = matchSelectorTypeAdapter.fromJson(reader)
          // type rejects JSON null, so once bit 2 is cleared, type is known to be non-null.
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Once type is read, mask0 equals 0xfffffffb, and the cast below cannot fail because the null
    // check above has already run. If "type" was missing, mask0 stays -1.
    return if (mask0 == 0xfffffffb.toInt()) {
      RemoteMatchApi.MatchByIdSelector(
      matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
      round = round ?: throw Util.missingProperty("round", "round", reader),
      type = type as RemoteMatchApi.MatchSelectorType
      )
    } else {
      // For the first object that lacks "type", the constructor taking String, int,
      // MatchSelectorType, the int mask and the marker is found by reflection and cached; later
      // calls reuse constructorRef.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          RemoteMatchApi.MatchByIdSelector::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaPrimitiveType, RemoteMatchApi.MatchSelectorType::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      localConstructor.newInstance(
          matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
          round ?: throw Util.missingProperty("round", "round", reader),
          type,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.MatchByIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.name("type")
    // The JSON form of type is decided by the same adapter that parsed it, so reading and writing
    // stay symmetric.
    matchSelectorTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
