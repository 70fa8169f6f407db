/*
 * Converts RemoteTournamentApi.TournamentBatchIdSelector to and from a JSON object with "type",
 * read through a TournamentBatchSelectorType adapter, and "tournamentBatchId", read as a string.
 * "type" may be omitted and then takes the class's default, tracked in bit 0 of mask0, whereas
 * "tournamentBatchId" must be present and non-null. fromJson applies both rules before choosing
 * between the plain constructor and a cached reflective one.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteTournamentApi_TournamentBatchIdSelectorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTournamentApi.TournamentBatchIdSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "tournamentBatchId")

  private val tournamentBatchSelectorTypeAdapter: JsonAdapter<RemoteTournamentApi.TournamentBatchSelectorType> =
      moshi.adapter(RemoteTournamentApi.TournamentBatchSelectorType::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tournamentBatchId")

  @Volatile
  private var constructorRef:
      Constructor<RemoteTournamentApi.TournamentBatchIdSelector>? = null

  public override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentBatchIdSelector")
      append(')') }

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.TournamentBatchIdSelector {
    var type: RemoteTournamentApi.TournamentBatchSelectorType? = null
    var tournamentBatchId: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "type" and 1 is "tournamentBatchId", following the order given to Options.of;
      // -1 covers every other key.
      when (reader.selectName(options)) {
        0 -> {
          type = tournamentBatchSelectorTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // Mark the defaulted parameter as present.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // Only "type" touches mask0, since tournamentBatchId has no default to signal.
        1 -> {
          tournamentBatchId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("tournamentBatchId", "tournamentBatchId", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With both keys present, mask0 is -1 and 0xfffffffe, which matches this test; with
    // {"tournamentBatchId":"b1"} alone it stays -1 and the reflective branch runs.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are already present.
      return RemoteTournamentApi.TournamentBatchIdSelector(
          type = type!!,
          tournamentBatchId = tournamentBatchId ?: throw
              Util.missingProperty("tournamentBatchId", "tournamentBatchId", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          RemoteTournamentApi.TournamentBatchIdSelector::class.java.getDeclaredConstructor(
          RemoteTournamentApi.TournamentBatchSelectorType::class.java, String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The missingProperty check is repeated here so that an absent id fails before the
      // constructor is invoked, on this path as on the direct one.
      return localConstructor.newInstance(
          /* type = */ type,
          /* tournamentBatchId = */ tournamentBatchId ?: throw
          Util.missingProperty("tournamentBatchId", "tournamentBatchId", reader),
          /* mask0 = */ mask0,
          /* DefaultConstructorMarker = */ null
      )
    }
  }

  public override fun toJson(writer: JsonWriter,
      value_: RemoteTournamentApi.TournamentBatchIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    tournamentBatchSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("tournamentBatchId")
    stringAdapter.toJson(writer, value_.tournamentBatchId)
    writer.endObject()
  }
}
