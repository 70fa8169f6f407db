/*
 * Converts RemoteBugreportEntity to and from a JSON object with Moshi. fromJson matches each name
 * to an index through options and stores its value in a local. It also records in mask0 which
 * defaulted parameters were present. It then calls the constructor directly, or, when some are
 * missing, calls the default-arguments constructor, which it finds by reflection and caches in
 * constructorRef. toJson writes all fifteen names in declaration order, and fields of the same
 * value type share one adapter.
 */
package com.obledex.app.feature.bugreport.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteBugreportEntityJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteBugreportEntity>() {
  /**
   * selectName returns the position in this list, so the order must stay aligned with the when
   * branches 0 to 14 in fromJson and with the bits of mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "userId", "nickname",
      "client", "clientVersion", "email", "message", "images", "logs", "matchId", "round",
      "attributes", "tags", "matchJson", "matchLogs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userId")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "images")

  /**
   * javaObjectType asks for the boxed Integer adapter, so a JSON null or a missing round can be
   * held as null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "round")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "attributes")

  @Volatile
  private var constructorRef: Constructor<RemoteBugreportEntity>? = null

  /**
   * Capacity 43 is the exact length of GeneratedJsonAdapter(RemoteBugreportEntity): 21 + 21 + 1
   * characters.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RemoteBugreportEntity").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteBugreportEntity {
    var type: String? = null
    var userId: String? = null
    var nickname: String? = null
    var client: String? = null
    var clientVersion: String? = null
    var email: String? = null
    var message: String? = null
    var images: List<String>? = null
    var logs: String? = null
    var matchId: String? = null
    var round: Int? = null
    var attributes: Map<String, String>? = null
    var tags: List<String>? = null
    var matchJson: String? = null
    var matchLogs: String? = null
    // Bit i stands for constructor parameter i. All bits start set, and bits 1 to 14 are cleared
    // when the matching name appears, even with a null value. Bit 0, for type, has no default and
    // is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Duplicate names are not rejected; a later value overwrites an earlier one.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for type comes back as null and fails here; an absent type is caught only
          // after the loop.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }

        2 -> {
          nickname = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }

        3 -> {
          // Clearing bit 3 on an explicit null means "client": null stays null rather than taking
          // the default "Android".
          client = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }

        4 -> {
          clientVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }

        5 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }

        6 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }

        7 -> {
          images = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }

        8 -> {
          logs = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }

        9 -> {
          matchId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }

        10 -> {
          round = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }

        11 -> {
          attributes = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }

        12 -> {
          tags = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }

        13 -> {
          matchJson = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }

        14 -> {
          matchLogs = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }

      }
    }
    reader.endObject()
    // 0xffff8001 has only bits 1 to 14 clear, so equality means all fourteen defaulted names were
    // present. Example: a body with only type and message leaves bits 1 to 5 and 7 to 14 set, so
    // the reflective path runs and client becomes "Android".
    if (mask0 == 0xffff8001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemoteBugreportEntity(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          userId = userId,
          nickname = nickname,
          client = client,
          clientVersion = clientVersion,
          email = email,
          message = message,
          images = images,
          logs = logs,
          matchId = matchId,
          round = round,
          attributes = attributes,
          tags = tags,
          matchJson = matchJson,
          matchLogs = matchLogs
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "RedundantSuppression", "LocalVariableName")
      val localConstructor: Constructor<RemoteBugreportEntity> =
          this.constructorRef ?: RemoteBugreportEntity::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          List::class.java as Class<List<String>>, String::class.java, String::class.java,
          Int::class.javaObjectType, Map::class.java as Class<Map<String, String>>,
          List::class.java as Class<List<String>>, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments mirror Kotlin's default-arguments constructor: the fifteen values, then
      // mask0, whose set bits make the constructor ignore the passed null and use the declared
      // default, then a null marker.
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          userId,
          nickname,
          client,
          clientVersion,
          email,
          message,
          images,
          logs,
          matchId,
          round,
          attributes,
          tags,
          matchJson,
          matchLogs,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Every property is written whether or not it is null; whether a null value keeps its name in
   * the output depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: RemoteBugreportEntity?) {
    // A null entity is refused rather than written as JSON null; wrapping this adapter with
    // nullSafe() allows it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("nickname")
    nullableStringAdapter.toJson(writer, value_.nickname)
    writer.name("client")
    nullableStringAdapter.toJson(writer, value_.client)
    writer.name("clientVersion")
    nullableStringAdapter.toJson(writer, value_.clientVersion)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("images")
    nullableListOfStringAdapter.toJson(writer, value_.images)
    writer.name("logs")
    nullableStringAdapter.toJson(writer, value_.logs)
    writer.name("matchId")
    nullableStringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    nullableIntAdapter.toJson(writer, value_.round)
    writer.name("attributes")
    nullableMapOfStringStringAdapter.toJson(writer, value_.attributes)
    writer.name("tags")
    nullableListOfStringAdapter.toJson(writer, value_.tags)
    writer.name("matchJson")
    nullableStringAdapter.toJson(writer, value_.matchJson)
    writer.name("matchLogs")
    nullableStringAdapter.toJson(writer, value_.matchLogs)
    writer.endObject()
  }
}
