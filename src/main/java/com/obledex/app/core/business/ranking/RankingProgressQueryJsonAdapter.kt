/*
 * Converts RankingProgressQuery to and from a JSON object with a required trigger and an optional,
 * nullable context. fromJson tracks only whether context was seen. If it was, fromJson calls the
 * plain constructor; otherwise it calls the cached Kotlin defaults constructor, so context takes
 * its default of null.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class RankingProgressQueryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RankingProgressQuery>() {
  private val options: JsonReader.Options = JsonReader.Options.of("trigger", "context")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "trigger")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "context")

  @Volatile
  private var constructorRef: Constructor<RankingProgressQuery>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RankingProgressQuery)"

  override fun fromJson(reader: JsonReader): RankingProgressQuery {
    var trigger: String? = null
    var context: String? = null
    // Only bit 1, for context, matters; trigger has no default, so its bit is never cleared.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A null trigger fails here, while an absent one fails later with missingProperty.
          trigger = stringAdapter.fromJson(reader) ?: throw unexpectedNull("trigger", "trigger",
              reader)
        }
        1 -> {
          context = nullableStringAdapter.fromJson(reader)
          // Assigning instead of masking gives the same result, since context is the only bit ever
          // cleared.
          mask = 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {"trigger":"win"} leaves the mask at -1 and takes the else branch, where context
    // defaults to null; {"trigger":"win","context":null} takes this branch with context set to
    // null directly.
    return if (mask == 0xfffffffd.toInt()) {
      RankingProgressQuery(
          trigger = trigger ?: throw missingProperty("trigger", "trigger", reader),
          context = context
      )
    } else {
      val localConstructor: Constructor<RankingProgressQuery> = this.constructorRef ?:
          RankingProgressQuery::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      localConstructor.newInstance(trigger ?: throw missingProperty("trigger", "trigger", reader),
          context, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RankingProgressQuery?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("trigger")
    stringAdapter.toJson(writer, value_.trigger)
    writer.name("context")
    // A null context is still written through the nullable adapter rather than skipped here.
    nullableStringAdapter.toJson(writer, value_.context)
    writer.endObject()
  }
}
