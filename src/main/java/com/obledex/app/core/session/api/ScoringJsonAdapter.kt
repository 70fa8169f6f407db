/*
 * Reads and writes Scoring as a JSON object with the keys userId, context, scores, statistic and
 * timestamp, each handled by an adapter taken from Moshi at construction. fromJson collects values
 * into nullable locals and clears a bit in mask0 for each defaulted field it meets, while userId
 * and context must be present. When all three defaulted fields arrived, the data-class constructor
 * is called directly; otherwise a reflective constructor that takes the mask lets Scoring fill the
 * absent fields with its own defaults. toJson writes all five keys.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.ZonedDateTime

public class ScoringJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Scoring>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "context", "scores",
      "statistic", "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val mapOfScoringTypeIntAdapter: JsonAdapter<Map<ScoringType, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, ScoringType::class.java,
      Int::class.javaObjectType), emptySet(), "scores")

  private val scoringStatisticAdapter: JsonAdapter<ScoringStatistic> =
      moshi.adapter(ScoringStatistic::class.java, emptySet(), "statistic")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "timestamp")

  @Volatile
  private var constructorRef: Constructor<Scoring>? = null

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Scoring").append(')')
    }

  public override fun fromJson(reader: JsonReader): Scoring {
    var userId: String? = null
    var context: String? = null
    var scores: Map<ScoringType, Int>? = null
    var statistic: ScoringStatistic? = null
    var timestamp: ZonedDateTime? = null
    // Starts with every bit set; bits 2, 3 and 4 stand for scores, statistic and timestamp, and a
    // cleared bit means that value was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // .userId is not null.
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
              reader)
        }
        1 -> {
          // .context is not null.
          context = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("context",
              "context", reader)
        }
        2 -> {
          // .scores is not null.
          scores = mapOfScoringTypeIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scores",
              "scores", reader)
          // 0xfffffffb clears bit 2 (value 4), which marks scores as read.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // .statistic is not null.
          statistic = scoringStatisticAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statistic",
              "statistic", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // .timestamp is not null.
          timestamp = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe3 is -1 with bits 2, 3 and 4 (values 4, 8 and 16) cleared, so this holds only when
    // scores, statistic and timestamp were all read, and the !! assertions below therefore cannot
    // fail.
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly.
      return Scoring(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        context = context ?: throw Util.missingProperty("context", "context", reader),
        scores = scores!!,
        statistic = statistic!!,
        timestamp = timestamp!!
      )
    }
    // The signature matches Kotlin's default-arguments constructor: the five parameters, an int
    // mask and the marker type. For example, JSON with only userId, context and scores leaves
    // mask0 = -1 with bit 2 cleared = -5 (0xfffffffb), so statistic and timestamp take their
    // defaults.
    val localConstructor: Constructor<Scoring> = this.constructorRef ?:
        Scoring::class.java.getDeclaredConstructor(String::class.java, String::class.java, Map::class.java,
        ScoringStatistic::class.java, ZonedDateTime::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the marker parameter; the nulls passed for absent fields are
    // ignored, because their mask bits are still set.
    return localConstructor.newInstance(
      userId ?: throw Util.missingProperty("userId", "userId", reader),
      context ?: throw Util.missingProperty("context", "context", reader),
      scores,
      statistic,
      timestamp,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Scoring?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when it holds its default value, so no reader-side default applies
    // when this output is read back.
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("context")
    stringAdapter.toJson(writer, value_.context)
    writer.name("scores")
    mapOfScoringTypeIntAdapter.toJson(writer, value_.scores)
    writer.name("statistic")
    scoringStatisticAdapter.toJson(writer, value_.statistic)
    writer.name("timestamp")
    zonedDateTimeAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
