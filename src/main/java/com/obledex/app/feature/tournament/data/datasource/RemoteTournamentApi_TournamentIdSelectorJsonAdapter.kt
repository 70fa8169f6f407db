/*
 * Converts TournamentIdSelector to and from JSON with keys "type" and "tournamentId". The id is
 * required, while "type" may be left out. A bit mask records whether "type" was read. If it was
 * not, the object is built through a reflective constructor that lets the class supply its own
 * default for type. That constructor is looked up on first need and cached in constructorRef.
 * toJson always writes both keys, type first.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentSelectorType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteTournamentApi_TournamentIdSelectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteTournamentApi.TournamentIdSelector>() {
  /**
   * selectName returns 0 for "type", 1 for "tournamentId" and -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "tournamentId")

  private val tournamentSelectorTypeAdapter: JsonAdapter<TournamentSelectorType> =
      moshi.adapter(TournamentSelectorType::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tournamentId")

  /**
   * The capacity 62 equals the label's length: 21 + 40 + 1.
   */
  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentIdSelector").append(')')
      }

  /**
   * Volatile makes a stored constructor visible to other threads. Two first calls at once may each
   * look it up, and either result is usable.
   */
  @Volatile
  private var constructorRef:
      Constructor<RemoteTournamentApi.TournamentIdSelector>? = null

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.TournamentIdSelector {
    var type: TournamentSelectorType? = null
    var tournamentId: String? = null
    // All bits start set. Bit 0 stands for "type" and stays set while that key is unread.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = tournamentSelectorTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // Clearing bit 0 turns -1 into -2, which marks "type" as supplied.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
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
    // The mask equals -2 only when "type" was read. For example, {"type":…, "tournamentId":"t1"}
    // takes this branch, so type!! cannot fail here.
    if (mask0 == 0xfffffffe.toInt()) {
      return RemoteTournamentApi.TournamentIdSelector(
          type = type!!,
          tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
              reader)
      )
    } else {
      // With "type" absent, mask0 is still -1. The constructor that takes an Int mask and a marker
      // treats set bit 0 as "use the default for type".
      val localConstructor: Constructor<RemoteTournamentApi.TournamentIdSelector> =
          this.constructorRef ?:
          RemoteTournamentApi.TournamentIdSelector::class.java.getDeclaredConstructor(TournamentSelectorType::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // A null type is passed here but ignored because its mask bit is set. The trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
          type,
          tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.TournamentIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    tournamentSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("tournamentId")
    stringAdapter.toJson(writer, value_.tournamentId)
    writer.endObject()
  }
}
