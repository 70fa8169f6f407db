/*
 * Converts RegisterFacebookUserRequest to and from a JSON object with Moshi. fromJson gathers each
 * key into a local and records in mask0 whether type and firstName appeared. If both did, it calls
 * the plain constructor; if either is missing, it calls a reflective constructor that applies the
 * class defaults and is cached in constructorRef. toJson passes each property to the writer in a
 * fixed order.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.session.api.RegistrationType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterFacebookUserRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RegisterFacebookUserRequest>() {
  /**
   * selectName returns a key's position in this list, which is the number each when branch below
   * matches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "nickname", "firstName", "token", "avatarURL",
      "locale", "client", "deviceId")

  private val registrationTypeAdapter: JsonAdapter<RegistrationType> =
      moshi.adapter(RegistrationType::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nickname")

  /**
   * Used for avatarURL and deviceId, which stay null when the key is absent or null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "avatarURL")

  /**
   * Set on first use of the defaults path; concurrent callers may each look it up, and volatile
   * publishes the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<RegisterFacebookUserRequest>? = null

  override fun fromJson(reader: JsonReader): RegisterFacebookUserRequest {
    var type: RegistrationType? = null
    var nickname: String? = null
    var firstName: String? = null
    var token: String? = null
    var avatarURL: String? = null
    var locale: String? = null
    var client: String? = null
    var deviceId: String? = null
    // All bits start set; reading type clears bit 0 and reading firstName clears bit 2, so the
    // bits still set mark parameters left to their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites its local, so the last value wins.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws here instead of falling back to the default, since the bit is
          // cleared only after a non-null read.
          type = registrationTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> nickname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nickname", "nickname", reader)

        2 -> {
          firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName", "firstName", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)

        4 -> avatarURL = nullableStringAdapter.fromJson(reader)
        5 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)

        6 -> client = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client", "client", reader)

        7 -> deviceId = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // 0xfffffffa has only bits 0 and 2 cleared, so this runs only when both type and firstName
    // were read, which keeps the !! below from failing.
    if (mask0 == 0xfffffffa.toInt()) {
      // All parameters with defaults are non-null, we can call the constructor
      return RegisterFacebookUserRequest(
        type = type!!,
        nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        firstName = firstName!!,
        token = token ?: throw Util.missingProperty("token", "token", reader),
        avatarURL = avatarURL,
        locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
        client = client ?: throw Util.missingProperty("client", "client", reader),
        deviceId = deviceId
      )
    }
    // Some defaults are needed, so use the synthetic defaults constructor
    val localConstructor: Constructor<RegisterFacebookUserRequest> = this.constructorRef ?: run {
      // Example: JSON lacking type leaves mask0 at 0xfffffffb with bit 0 set, so the class default
      // for type replaces the null passed in.
      RegisterFacebookUserRequest::class.java.getDeclaredConstructor(
          RegistrationType::class.java,
          String::class.java,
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
    return localConstructor.newInstance(
        type,
        nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        firstName,
        token ?: throw Util.missingProperty("token", "token", reader),
        avatarURL,
        locale ?: throw Util.missingProperty("locale", "locale", reader),
        client ?: throw Util.missingProperty("client", "client", reader),
        deviceId,
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value_: RegisterFacebookUserRequest?) {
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
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("avatarURL")
    // A null value becomes JSON null, which the writer keeps or drops according to its
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.avatarURL)
    writer.name("locale")
    stringAdapter.toJson(writer, value_.locale)
    writer.name("client")
    stringAdapter.toJson(writer, value_.client)
    writer.name("deviceId")
    nullableStringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }

  /**
   * 49 is the exact result length: 21 prefix characters, 27 for the class name and the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(49) {
    append("GeneratedJsonAdapter(").append("RegisterFacebookUserRequest").append(')')
  }
}
