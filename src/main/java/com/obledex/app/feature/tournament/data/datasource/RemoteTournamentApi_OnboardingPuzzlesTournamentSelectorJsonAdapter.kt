/*
 * Maps RemoteTournamentApi.OnboardingPuzzlesTournamentSelector to and from a JSON object with a
 * single "type" key, whose value passes through the TournamentSelectorType adapter from Moshi.
 * Because "type" has a default, fromJson tracks whether it was read in mask0 and falls back to a
 * cached reflective constructor when it is missing.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteTournamentApi_OnboardingPuzzlesTournamentSelectorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTournamentApi.OnboardingPuzzlesTournamentSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val tournamentSelectorTypeAdapter: JsonAdapter<RemoteTournamentApi.TournamentSelectorType> =
      moshi.adapter(RemoteTournamentApi.TournamentSelectorType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef:
      Constructor<RemoteTournamentApi.OnboardingPuzzlesTournamentSelector>? = null

  public override fun toString(): String = buildString(77) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.OnboardingPuzzlesTournamentSelector")
      append(')') }

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.OnboardingPuzzlesTournamentSelector {
    var type: RemoteTournamentApi.TournamentSelectorType? = null
    // Bit 0 of this all-ones mask is cleared once "type" is read.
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
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object carrying "type" leaves 0xfffffffe and is built directly; an empty object {} or one
    // with only unknown keys keeps -1 and takes the defaults path.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are already present.
      return RemoteTournamentApi.OnboardingPuzzlesTournamentSelector(
          type = type!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          RemoteTournamentApi.OnboardingPuzzlesTournamentSelector::class.java.getDeclaredConstructor(
          RemoteTournamentApi.TournamentSelectorType::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The constructor receives a null type plus the mask with bit 0 set, so the object gets its
      // declared default type; the constructor is looked up once and then reused from
      // constructorRef.
      return localConstructor.newInstance(
          /* type = */ type,
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter,
      value_: RemoteTournamentApi.OnboardingPuzzlesTournamentSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // toJson writes "type" unconditionally, so output read back by fromJson takes the
    // direct-constructor path.
    writer.beginObject()
    writer.name("type")
    tournamentSelectorTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
