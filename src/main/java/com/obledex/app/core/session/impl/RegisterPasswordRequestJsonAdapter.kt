/*
 * Converts RegisterPasswordRequest to and from a JSON object with Moshi, following the Facebook
 * adapter's scheme but with seven keys and a password in place of token and avatarURL. fromJson
 * tracks in mask0 whether type and firstName appeared. It calls the constructor directly when both
 * did, and otherwise calls a cached reflective constructor that applies the data class defaults.
 * toJson passes each property to the writer in a fixed order.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.session.api.RegistrationType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterPasswordRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RegisterPasswordRequest>() {
  /**
   * Branch numbers in fromJson are positions in this list, so the two must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "nickname", "firstName", "password", "locale",
      "client", "deviceId")

  private val registrationTypeAdapter: JsonAdapter<RegistrationType> =
      moshi.adapter(RegistrationType::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nickname")

  /**
   * Serves deviceId only; an absent key or a JSON null leaves it null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "deviceId")

  @Volatile
  private var constructorRef: Constructor<RegisterPasswordRequest>? = null

  override fun fromJson(reader: JsonReader): RegisterPasswordRequest {
    var type: RegistrationType? = null
    var nickname: String? = null
    var firstName: String? = null
    // Holds the password value despite its name; the "password" key fills it and its error
    // messages report it as password.
    var token: String? = null
    var locale: String? = null
    var client: String? = null
    var deviceId: String? = null
    // Bit 0 tracks type and bit 2 tracks firstName, the two parameters with defaults; a bit stays
    // set while its key is absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = registrationTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname",
            "nickname", reader)

        2 -> {
          firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
              "firstName", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)

        4 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale",
            reader)

        5 -> client = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client", "client",
            reader)

        6 -> deviceId = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // Both bits cleared means no default is needed. Example: JSON with only nickname, password,
    // locale and client leaves mask0 at -1, so the reflective path gives type Password and
    // firstName equal to nickname.
    if (mask0 == 0xfffffffa.toInt()) {
      // All parameters with defaults are non-null, we can call the constructor
      return RegisterPasswordRequest(type!!, nickname ?: throw Util.missingProperty("nickname",
          "nickname", reader), firstName!!, token ?: throw Util.missingProperty("password",
          "password", reader), locale ?: throw Util.missingProperty("locale", "locale", reader),
          client ?: throw Util.missingProperty("client", "client", reader), deviceId)
    }
    // Some defaults are needed, so use the synthetic defaults constructor
    val localConstructor: Constructor<RegisterPasswordRequest> = this.constructorRef ?: run {
      // The parameter types must match the seven constructor parameters in order, followed by the
      // int mask and the marker, or the lookup throws NoSuchMethodException.
      RegisterPasswordRequest::class.java.getDeclaredConstructor(
          RegistrationType::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    }
    // type and firstName may be null here; their set bits make the constructor substitute the
    // defaults.
    return localConstructor.newInstance(
        type,
        nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        firstName,
        token ?: throw Util.missingProperty("password", "password", reader),
        locale ?: throw Util.missingProperty("locale", "locale", reader),
        client ?: throw Util.missingProperty("client", "client", reader),
        deviceId,
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value_: RegisterPasswordRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    registrationTypeAdapter.toJson(writer, value_.type)
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("firstName")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.name("locale")
    stringAdapter.toJson(writer, value_.locale)
    writer.name("client")
    stringAdapter.toJson(writer, value_.client)
    writer.name("deviceId")
    nullableStringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }

  /**
   * 45 is the exact result length: 21 prefix characters, 23 for the class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("RegisterPasswordRequest").append(')')
  }
}
