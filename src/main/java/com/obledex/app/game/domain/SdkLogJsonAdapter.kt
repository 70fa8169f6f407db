/*
 * Converts SdkLog values to and from JSON objects with Moshi. Reading walks the object once,
 * stores each known name into a local through shared per-type delegate adapters, and rejects
 * explicit nulls. After the object closes, it builds the result in one of two ways: through the
 * primary constructor, or, when "client" was absent, through a reflectively found constructor that
 * takes a bitmask telling it which parameter to default. Writing emits all seventeen properties in
 * one fixed order. The reflective constructor is cached in a volatile field shared by every read.
 */
package com.obledex.app.game.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

/**
 * The moshi instance is used only while the field initializers run, to fetch the four delegate
 * adapters; it is not stored.
 */
class SdkLogJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SdkLog>() {
  /**
   * selectName returns an index into this list, so the order here must match the numbered branches
   * in fromJson: index 15 is "client" and 16 is "clientVersion".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("referenceId", "level",
      "clientDate", "userId", "gameId", "gameVersion", "matchId", "round", "message", "stack",
      "fileName", "lineNumber", "columnNumber", "eloCoreVersion", "userAgent", "client",
      "clientVersion")

  /**
   * One String adapter serves all thirteen string properties; the third argument only names a
   * property for error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "referenceId")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "clientDate")

  /**
   * Shared by round, lineNumber and columnNumber.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "round")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "stack")

  /**
   * Holds the defaults constructor after its first lookup. Concurrent first reads may each look it
   * up and store it, and later reads reuse whichever one was stored.
   */
  @Volatile
  private var constructorRef: Constructor<SdkLog>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SdkLog)"

  /**
   * Fields may arrive in any order. A repeated name overwrites the earlier value, and an explicit
   * JSON null throws at once rather than leaving the local unset.
   */
  override fun fromJson(reader: JsonReader): SdkLog {
    var referenceId: String? = null
    var level: String? = null
    var clientDate: Date? = null
    var userId: String? = null
    var gameId: String? = null
    var gameVersion: String? = null
    var matchId: String? = null
    var round: Int? = null
    var message: String? = null
    var stack: List<String>? = null
    var fileName: String? = null
    var lineNumber: Int? = null
    var columnNumber: Int? = null
    var eloCoreVersion: String? = null
    var userAgent: String? = null
    var client: String? = null
    var clientVersion: String? = null
    // Bit 15 is cleared once "client", the only parameter with a default, has been read.
    var mask0 = -1
    // Any property still null after the loop was never present, and is reported by missingProperty
    // during construction.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> referenceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("referenceId"
            , "referenceId", reader)
        1 -> level = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level",
            reader)
        2 -> clientDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientDate",
            "clientDate", reader)
        3 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        4 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId", "gameId",
            reader)
        5 -> gameVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("gameVersion", "gameVersion", reader)
        6 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
            "matchId", reader)
        7 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round",
            reader)
        8 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        9 -> stack = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stack",
            "stack", reader)
        10 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fileName",
            "fileName", reader)
        11 -> lineNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lineNumber",
            "lineNumber", reader)
        12 -> columnNumber = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("columnNumber", "columnNumber", reader)
        13 -> eloCoreVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("eloCoreVersion", "eloCoreVersion", reader)
        14 -> userAgent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAgent",
            "userAgent", reader)
        15 -> {
          client = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client",
              "client", reader)
          // The value is -1 with bit 15 (32768) cleared, and bit 15 is the position of "client"
          // among the parameters. Assigning the constant instead of clearing a bit works only
          // while "client" is the sole defaulted parameter.
          mask0 = -32769
        }
        16 -> clientVersion = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("clientVersion", "clientVersion", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName must come first so that skipValue consumes the value that belongs to the
          // unknown name.
          reader.skipValue()
        }
      }
    }
    // endObject runs before any missing-property check, so a malformed object fails here first.
    reader.endObject()
    // For example, input that omits "client" leaves mask0 at -1, so bit 15 is still set and
    // control takes the else branch.
    if (mask0 == -32769) {
      // Every defaulted parameter was given, so the primary constructor is used directly.
      return SdkLog(
          referenceId = referenceId ?: throw Util.missingProperty("referenceId", "referenceId",
              reader),
          level = level ?: throw Util.missingProperty("level", "level", reader),
          clientDate = clientDate ?: throw Util.missingProperty("clientDate", "clientDate", reader),
          userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
          gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
          gameVersion = gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion",
              reader),
          matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
          round = round ?: throw Util.missingProperty("round", "round", reader),
          message = message ?: throw Util.missingProperty("message", "message", reader),
          stack = stack ?: throw Util.missingProperty("stack", "stack", reader),
          fileName = fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
          lineNumber = lineNumber ?: throw Util.missingProperty("lineNumber", "lineNumber", reader),
          columnNumber = columnNumber ?: throw Util.missingProperty("columnNumber", "columnNumber",
              reader),
          eloCoreVersion = eloCoreVersion ?: throw Util.missingProperty("eloCoreVersion",
              "eloCoreVersion", reader),
          userAgent = userAgent ?: throw Util.missingProperty("userAgent", "userAgent", reader),
          client = client as String,
          clientVersion = clientVersion ?: throw Util.missingProperty("clientVersion",
              "clientVersion", reader)
      )
    } else {
      // Otherwise the synthetic defaults constructor is invoked reflectively with the mask.
      val localConstructor: Constructor<SdkLog> = this.constructorRef
          ?: SdkLog::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Date::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Int::class.java, String::class.java, List::class.java,
              String::class.java, Int::class.java, Int::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, Int::class.java,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The argument order matches the constructor found above: the seventeen properties, then
      // mask0, then null for the marker parameter. client may be null here, and that is acceptable
      // only because bit 15 of mask0 tells the constructor to use its default for that parameter.
      // Missing required properties are checked in argument order, so the first absent one in that
      // order is the one reported.
      return localConstructor.newInstance(
          referenceId ?: throw Util.missingProperty("referenceId", "referenceId", reader),
          level ?: throw Util.missingProperty("level", "level", reader),
          clientDate ?: throw Util.missingProperty("clientDate", "clientDate", reader),
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
          gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion", reader),
          matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
          round ?: throw Util.missingProperty("round", "round", reader),
          message ?: throw Util.missingProperty("message", "message", reader),
          stack ?: throw Util.missingProperty("stack", "stack", reader),
          fileName ?: throw Util.missingProperty("fileName", "fileName", reader),
          lineNumber ?: throw Util.missingProperty("lineNumber", "lineNumber", reader),
          columnNumber ?: throw Util.missingProperty("columnNumber", "columnNumber", reader),
          eloCoreVersion ?: throw Util.missingProperty("eloCoreVersion", "eloCoreVersion", reader),
          userAgent ?: throw Util.missingProperty("userAgent", "userAgent", reader),
          client,
          clientVersion ?: throw Util.missingProperty("clientVersion", "clientVersion", reader),
          mask0,
          null
      )
    }
  }

  /**
   * The output has the same property order as the options list, and "client" is always written,
   * even when it came from the default, so reading the output back takes the direct-constructor
   * branch.
   */
  override fun toJson(writer: JsonWriter, value_: SdkLog?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // No name is left out and none is checked for null; each property value goes straight to its
    // delegate adapter.
    writer.beginObject()
    writer.name("referenceId")
    stringAdapter.toJson(writer, value_.referenceId)
    writer.name("level")
    stringAdapter.toJson(writer, value_.level)
    writer.name("clientDate")
    dateAdapter.toJson(writer, value_.clientDate)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("gameId")
    stringAdapter.toJson(writer, value_.gameId)
    writer.name("gameVersion")
    stringAdapter.toJson(writer, value_.gameVersion)
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("stack")
    listOfStringAdapter.toJson(writer, value_.stack)
    writer.name("fileName")
    stringAdapter.toJson(writer, value_.fileName)
    writer.name("lineNumber")
    intAdapter.toJson(writer, value_.lineNumber)
    writer.name("columnNumber")
    intAdapter.toJson(writer, value_.columnNumber)
    writer.name("eloCoreVersion")
    stringAdapter.toJson(writer, value_.eloCoreVersion)
    writer.name("userAgent")
    stringAdapter.toJson(writer, value_.userAgent)
    writer.name("client")
    // Writing "client" explicitly means a later read clears bit 15 and never needs the reflective
    // constructor.
    stringAdapter.toJson(writer, value_.client)
    writer.name("clientVersion")
    stringAdapter.toJson(writer, value_.clientVersion)
    // Closing the object here leaves the writer at the same nesting depth it had before
    // beginObject.
    writer.endObject()
  }
}
