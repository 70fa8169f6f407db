/*
 * Converts TournamentProgressByTournamentIdSelector to and from JSON with a "type" of
 * TournamentProgressSelectorType and a required "tournamentId" string. fromJson tracks in a bit
 * mask whether "type" was present. If it was, the ordinary constructor is used. If not, a cached
 * reflective constructor is used, which takes that mask and lets the class fill in its default
 * type. Unknown keys are skipped, and null values or a missing id throw. toJson writes type, then
 * tournamentId.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentProgressSelectorType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteTournamentApi_TournamentProgressByTournamentIdSelectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteTournamentApi.TournamentProgressByTournamentIdSelector>() {
  /**
   * Key order sets the indexes: 0 is "type", 1 is "tournamentId", and -1 is any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "tournamentId")

  private val tournamentProgressSelectorTypeAdapter: JsonAdapter<TournamentProgressSelectorType> =
      moshi.adapter(TournamentProgressSelectorType::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tournamentId")

  /**
   * The capacity 82 is the label's length: 21 + 60 + 1.
   */
  public override fun toString(): String = buildString(82) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentProgressByTournamentIdSelector").append(')')
      }

  /**
   * Filled on the first parse that lacks "type" and reused afterwards. Volatile publishes the
   * reference across threads, and a concurrent first lookup only repeats the same work.
   */
  @Volatile
  private var constructorRef:
      Constructor<RemoteTournamentApi.TournamentProgressByTournamentIdSelector>? = null

  public override fun fromJson(reader: JsonReader):
      RemoteTournamentApi.TournamentProgressByTournamentIdSelector {
    var type: TournamentProgressSelectorType? = null
    var tournamentId: String? = null
    // -1 has every bit set. Bit 0 tracks "type", and a set bit means that value was not read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = tournamentProgressSelectorTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // Only a non-null type reaches this line, so a cleared bit 0 guarantees type is
          // assigned.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // A duplicate key keeps the last value, and an explicit null throws immediately.
        1 -> tournamentId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tournamentId", "tournamentId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"tournamentId":"t1"} leaves mask0 at -1, fails this test and goes to the
    // reflective path. Adding "type" gives -2 and the direct constructor.
    if (mask0 == 0xfffffffe.toInt()) {
      return RemoteTournamentApi.TournamentProgressByTournamentIdSelector(
          type = type!!,
          tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
              reader)
      )
    } else {
      // The parameter list must match the class's default-value constructor exactly: type, id, Int
      // mask and marker.
      val localConstructor: Constructor<RemoteTournamentApi.TournamentProgressByTournamentIdSelector>
          = this.constructorRef ?:
          RemoteTournamentApi.TournamentProgressByTournamentIdSelector::class.java.getDeclaredConstructor(TournamentProgressSelectorType::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The id is still checked for absence before construction. The final null stands in for the
      // marker argument.
      return localConstructor.newInstance(
          type,
          tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter,
      value_: RemoteTournamentApi.TournamentProgressByTournamentIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every call writes both keys, whether or not the type equals its default.
    writer.beginObject()
    writer.name("type")
    tournamentProgressSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("tournamentId")
    stringAdapter.toJson(writer, value_.tournamentId)
    writer.endObject()
  }
}
