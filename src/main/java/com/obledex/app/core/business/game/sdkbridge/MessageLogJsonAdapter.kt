/*
 * Converts MessageLog to and from a JSON object of nine fields, using per-type adapters taken from
 * the supplied Moshi instance. fromJson gathers each field into a local, rejects nulls where
 * values are required, and records in a bit mask which defaulted fields actually appeared. If all
 * of them appeared it calls the constructor directly. Otherwise it calls Kotlin's synthetic
 * defaults constructor through reflection and caches that Constructor in constructorRef.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MessageLogJsonAdapter(moshi: Moshi) : JsonAdapter<MessageLog>() {
  /**
   * The position of each name is the index that selectName returns, so the when branches in
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("level", "eloCoreVersion",
      "context", "message", "fileName", "lineNumber", "columnNumber", "stack", "userAgent")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "level")

  private val sdkContextAdapter: JsonAdapter<SdkContext> =
      moshi.adapter(SdkContext::class.java, emptySet(), "context")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "fileName")

  /**
   * Uses the boxed Integer class so that an absent or null line or column number can be held as
   * null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "lineNumber")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "stack")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MessageLog").append(')') }

  override fun fromJson(reader: JsonReader): MessageLog {
    var level: String? = null
    var eloCoreVersion: String? = null
    var context: SdkContext? = null
    var message: String? = null
    var fileName: String? = null
    var lineNumber: Int? = null
    var columnNumber: Int? = null
    var stack: List<String>? = null
    var userAgent: String? = null
    // Starts with every bit set. Reading a defaulted field clears the bit at that field's
    // constructor parameter index, from message at 3 through userAgent at 8. A bit left set tells
    // the synthetic constructor to use that parameter's declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          level = stringAdapter.fromJson(reader)
          if (level == null) {
            throw Util.unexpectedNull("level", "level", reader)
          }
        }
        1 -> {
          eloCoreVersion = stringAdapter.fromJson(reader)
          if (eloCoreVersion == null) {
            throw Util.unexpectedNull("eloCoreVersion", "eloCoreVersion", reader)
          }
        }
        2 -> {
          context = sdkContextAdapter.fromJson(reader)
          if (context == null) {
            throw Util.unexpectedNull("context", "context", reader)
          }
        }
        3 -> {
          message = stringAdapter.fromJson(reader)
          if (message == null) {
            throw Util.unexpectedNull("message", "message", reader)
          }
          // The bit is cleared only after the null check, so an explicit null message throws
          // instead of falling back to a default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // An explicit JSON null still clears the bit, so a present null fileName replaces the
          // default rather than using it.
          fileName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          lineNumber = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          columnNumber = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          stack = listOfStringAdapter.fromJson(reader)
          if (stack == null) {
            throw Util.unexpectedNull("stack", "stack", reader)
          }
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          userAgent = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bits 3 through 8 cleared equals 0xfffffe07. For example, a log with only level,
    // eloCoreVersion, context and message leaves mask0 at 0xfffffff7. That takes the reflective
    // path, so the five other defaulted fields get their defaults.
    if (mask0 == 0xfffffe07.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MessageLog(
          level = level ?: throw Util.missingProperty("level", "level", reader),
          eloCoreVersion = eloCoreVersion ?: throw Util.missingProperty("eloCoreVersion",
              "eloCoreVersion", reader),
          context = context ?: throw Util.missingProperty("context", "context", reader),
          message = message as String,
          fileName = fileName,
          lineNumber = lineNumber,
          columnNumber = columnNumber,
          stack = stack as List<String>,
          userAgent = userAgent
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MessageLog> = this.constructorRef ?:
          MessageLog::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          SdkContext::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, List::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask is passed as the trailing int and the marker slot as null. level, eloCoreVersion
      // and context have no mask bit, so a missing one throws missingProperty on either path.
      return localConstructor.newInstance(
          level ?: throw Util.missingProperty("level", "level", reader),
          eloCoreVersion ?: throw Util.missingProperty("eloCoreVersion", "eloCoreVersion", reader),
          context ?: throw Util.missingProperty("context", "context", reader),
          message,
          fileName,
          lineNumber,
          columnNumber,
          stack,
          userAgent,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MessageLog?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Always names all nine fields in declaration order and leaves null values to the nullable
    // adapters.
    writer.beginObject()
    writer.name("level")
    stringAdapter.toJson(writer, value_.level)
    writer.name("eloCoreVersion")
    stringAdapter.toJson(writer, value_.eloCoreVersion)
    writer.name("context")
    sdkContextAdapter.toJson(writer, value_.context)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("fileName")
    nullableStringAdapter.toJson(writer, value_.fileName)
    writer.name("lineNumber")
    nullableIntAdapter.toJson(writer, value_.lineNumber)
    writer.name("columnNumber")
    nullableIntAdapter.toJson(writer, value_.columnNumber)
    writer.name("stack")
    listOfStringAdapter.toJson(writer, value_.stack)
    writer.name("userAgent")
    nullableStringAdapter.toJson(writer, value_.userAgent)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<MessageLog>? = null
}
