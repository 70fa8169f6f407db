/*
 * Reads and writes RemoteTournamentApi.JoinedTournamentSelector as a JSON object with "type" and
 * "userId", handing each value to an adapter fetched from Moshi. The "type" parameter has a
 * default, so fromJson records in bit 0 of mask0 whether it was read. It then picks either the
 * plain constructor or a reflective defaults constructor cached in constructorRef.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteTournamentApi_JoinedTournamentSelectorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTournamentApi.JoinedTournamentSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "userId")

  private val tournamentSelectorTypeAdapter: JsonAdapter<RemoteTournamentApi.TournamentSelectorType> =
      moshi.adapter(RemoteTournamentApi.TournamentSelectorType::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  @Volatile
  private var constructorRef:
      Constructor<RemoteTournamentApi.JoinedTournamentSelector>? = null

  public override fun toString(): String = buildString(66) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.JoinedTournamentSelector")
      append(')') }

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.JoinedTournamentSelector {
    var type: RemoteTournamentApi.TournamentSelectorType? = null
    var userId: String? = null
    // -1 sets every bit; bit 0 stays set while "type" is absent, which tells the constructor to
    // apply its default for it.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = tournamentSelectorTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // Mark the defaulted parameter as present.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // {"type":…,"userId":"u1"} gives -1 and 0xfffffffe = 0xfffffffe, so the direct call runs, and
    // type!! cannot fail because the bit is cleared only after a non-null type was stored;
    // {"userId":"u1"} leaves -1 and goes to the reflective branch.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are already present.
      return RemoteTournamentApi.JoinedTournamentSelector(
          type = type!!,
          userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          RemoteTournamentApi.JoinedTournamentSelector::class.java.getDeclaredConstructor(
          RemoteTournamentApi.TournamentSelectorType::class.java, String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // type is passed as null here, and mask0 with bit 0 set makes the constructor substitute its
      // default; userId stays required on this path too.
      return localConstructor.newInstance(
          /* type = */ type,
          /* userId = */ userId ?: throw Util.missingProperty("userId", "userId", reader),
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.JoinedTournamentSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    tournamentSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.endObject()
  }
}
