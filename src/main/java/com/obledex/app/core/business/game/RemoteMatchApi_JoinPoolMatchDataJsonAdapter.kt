/*
 * Converts RemoteMatchApi.JoinPoolMatchData to and from a JSON object with "matchId", "round" and
 * "jewelPrice". fromJson requires the first two and rejects both a JSON null and a missing key.
 * jewelPrice may be null, and its presence is tracked in mask0, which decides whether the plain
 * constructor or a reflective default-arguments constructor cached in constructorRef builds the
 * result. toJson writes all three keys in that order.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteMatchApi_JoinPoolMatchDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.JoinPoolMatchData>() {
  /**
   * The order matters, because the indices 0, 1 and 2 returned by selectName are matched by the
   * when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round",
      "jewelPrice")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "matchId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "round")

  /**
   * This adapter is looked up for the boxed Int type, which lets jewelPrice carry a JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "jewelPrice")

  @Volatile
  private var constructorRef: Constructor<RemoteMatchApi.JoinPoolMatchData>? = null

  override fun toString(): String =
      buildString(54) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.JoinPoolMatchData").append(')') 
        }

  override fun fromJson(reader: JsonReader): RemoteMatchApi.JoinPoolMatchData {
    reader.beginObject()
    var matchId: String? = null
    var round: Int? = null
    var jewelPrice: Int? = null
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
          // A key that is present but holds JSON null is rejected here, before the end-of-object
          // check for a missing key.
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
          jewelPrice = nullableIntAdapter.fromJson(reader)
          // This clears bit 2, which stands for the third constructor parameter. An explicit null
          // also clears it, so null is passed instead of the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Example: if all three keys are read, mask0 is 0xfffffffb and the direct call runs. Without
    // "jewelPrice", mask0 stays -1 and the reflective path lets the constructor supply
    // jewelPrice's default.
    return if (mask0 == 0xfffffffb.toInt()) {
      RemoteMatchApi.JoinPoolMatchData(
      matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
      round = round ?: throw Util.missingProperty("round", "round", reader),
      jewelPrice = jewelPrice
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: RemoteMatchApi.JoinPoolMatchData::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
          }
      localConstructor.newInstance(
          matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
          round ?: throw Util.missingProperty("round", "round", reader),
          jewelPrice,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.JoinPoolMatchData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.name("jewelPrice")
    nullableIntAdapter.toJson(writer, value_.jewelPrice)
    writer.endObject()
  }
}
