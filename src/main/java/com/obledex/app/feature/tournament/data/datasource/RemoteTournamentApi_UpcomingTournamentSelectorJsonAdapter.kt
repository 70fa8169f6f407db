/*
 * Converts between a JSON object with "type", "region" and "language" and
 * UpcomingTournamentSelector, giving each field its own delegate adapter. While reading, mask0
 * records which defaulted constructor parameters were actually present. After endObject the mask
 * decides between calling the constructor directly and reflectively calling Kotlin's synthetic
 * defaults constructor, whose lookup is cached in constructorRef. Region is required on both
 * paths, while language may be null or absent.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.business.user.Region
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentSelectorType
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.UpcomingTournamentSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteTournamentApi_UpcomingTournamentSelectorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpcomingTournamentSelector>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "region", "language")

  private val tournamentSelectorTypeAdapter:
      JsonAdapter<TournamentSelectorType> =
      moshi.adapter(TournamentSelectorType::class.java, emptySet(), "type")

  private val regionAdapter: JsonAdapter<Region> =
      moshi.adapter(Region::class.java, emptySet(), "region")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "language")

  @Volatile
  private var constructorRef: Constructor<UpcomingTournamentSelector>? = null

  override fun toString(): String = buildString(47 + "GeneratedJsonAdapter(".length) {
    append("GeneratedJsonAdapter(").append("RemoteTournamentApi.UpcomingTournamentSelector")
    append(')') }

  override
      fun fromJson(reader: JsonReader): UpcomingTournamentSelector {
    var type: TournamentSelectorType? = null
    var region: Region? = null
    var language: String? = null
    reader.beginObject()
    // A set bit means "use the default" for the matching parameter; only bit 0 (type) is ever
    // cleared, so the other bits stay set.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = tournamentSelectorTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // Clearing bit 0 turns -1 (all ones) into -2, marking type as supplied.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> region = regionAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("region", "region", reader)
        2 -> {
          // There is no null check, so an explicit null and a missing key both leave language
          // null, and language has no bit in mask0.
          language = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equals -2 only when type was read, so the cast below never sees null.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return UpcomingTournamentSelector(
          type = type as TournamentSelectorType,
          region = region ?: throw Util.missingProperty("region", "region", reader),
          language = language
      )
    }
    // Reflectively invoke the synthetic defaults constructor if any parameter has
    // a default value
    val localConstructor: Constructor<UpcomingTournamentSelector> =
        this.constructorRef ?:
        UpcomingTournamentSelector::class.java.getDeclaredConstructor(
        TournamentSelectorType::class.java, Region::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
    // Example: {"region":...} without "type" leaves mask0 at -1, so type arrives as null with bit
    // 0 set and the constructor substitutes its declared default; the trailing null fills the
    // marker parameter.
    return localConstructor.newInstance(
        type,
        region ?: throw Util.missingProperty("region", "region", reader),
        language,
        mask0,
        null
    )
  }

  /**
   * Writes all three names in a fixed order; whether a null language appears in the output depends
   * on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: UpcomingTournamentSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    tournamentSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("region")
    regionAdapter.toJson(writer, value_.region)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.endObject()
  }
}
