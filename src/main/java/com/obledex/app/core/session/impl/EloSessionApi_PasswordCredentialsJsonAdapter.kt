/*
 * Converts password login credentials between JSON and EloSessionApi.PasswordCredentials. fromJson
 * reads userId, nickname, password and type in any order, skips unknown keys, and records in mask
 * which default-valued parameters (userId, nickname, type) were present. If all three were present
 * it calls the constructor directly; otherwise it reflectively calls the constructor that takes
 * the mask and applies the missing defaults, caching it in constructorRef. password is required
 * and non-null, and toJson writes all four keys.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EloSessionApi_PasswordCredentialsJsonAdapter(moshi: Moshi) :
    JsonAdapter<EloSessionApi.PasswordCredentials>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "nickname", "password",
      "type")

  /**
   * Shared by userId and nickname, the two properties that may be null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "userId")

  /**
   * Shared by password and type, which reject JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "password")

  @Volatile
  private var constructorRef: Constructor<EloSessionApi.PasswordCredentials>? = null

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("EloSessionApi.PasswordCredentials").append(')') }

  override fun fromJson(reader: JsonReader): EloSessionApi.PasswordCredentials {
    var userId: String? = null
    var nickname: String? = null
    var password: String? = null
    var type: String? = null
    // A cleared bit marks a parameter with a default value that was present in the JSON
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            userId = nullableStringAdapter.fromJson(reader)
            // Bit 0 is userId's; like nickname on bit 1, it is cleared even for an explicit null,
            // which then overrides the default.
            mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
            nickname = nullableStringAdapter.fromJson(reader)
            mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
            // password has no default and so no mask bit; only its presence is checked, after the
            // loop.
            password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
        }
        3 -> {
            type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
            // type is non-null but has a default, so it gets bit 3, its parameter index, and a
            // JSON null throws rather than falling back to the default.
            mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff4 is -1 with bits 0, 1 and 3 cleared, meaning all three defaulted keys were seen;
    // type is then non-null, which makes the cast hold.
    if (mask == 0xfffffff4.toInt()) {
      return EloSessionApi.PasswordCredentials(
        userId = userId,
        nickname = nickname,
        password = password ?: throw Util.missingProperty("password", "password", reader),
        type = type as String
      )
    } else {
      // Example: JSON with only password and type gives mask 0xfffffff7, and bits 0 and 1 still
      // set tell the constructor to use defaults for userId and nickname, ignoring the null locals
      // passed for them.
      val localConstructor: Constructor<EloSessionApi.PasswordCredentials> = this.constructorRef ?:
          EloSessionApi.PasswordCredentials::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          userId,
          nickname,
          password ?: throw Util.missingProperty("password", "password", reader),
          type,
          mask,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: EloSessionApi.PasswordCredentials?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("nickname")
    nullableStringAdapter.toJson(writer, value_.nickname)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
