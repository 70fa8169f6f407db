/*
 * Converts a login request between JSON and EloSessionApi.LoginUserRequest with Moshi. fromJson
 * reads the four known keys in any order into locals, skips unknown keys, and builds the object
 * after the object closes. credentials, locale and client must be present and non-null or reading
 * throws. deviceId may be null, and when its key is absent the class's own default is applied
 * through a reflective constructor cached in constructorRef. toJson writes the same four keys in a
 * fixed order.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EloSessionApi_LoginUserRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<EloSessionApi.LoginUserRequest>() {
  /**
   * Key order here fixes the indices that selectName returns and that fromJson's when branches
   * match on; reordering one without the other swaps fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("credentials", "locale", "client",
      "deviceId")

  private val credentialsAdapter: JsonAdapter<EloSessionApi.Credentials?> =
      moshi.adapter<EloSessionApi.Credentials?>(EloSessionApi.Credentials::class.java, emptySet(),
      "credentials")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "locale")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "deviceId")

  @Volatile
  private var constructorRef: Constructor<EloSessionApi.LoginUserRequest>? = null

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("EloSessionApi.LoginUserRequest").append(')') }

  override fun fromJson(reader: JsonReader): EloSessionApi.LoginUserRequest {
    var credentials: EloSessionApi.Credentials? = null
    var locale: String? = null
    var client: String? = null
    var deviceId: String? = null
    // A cleared bit marks a parameter with a default value that was present in the JSON
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A key present with JSON null throws here, before the missing-key check after the
            // loop; a repeated key simply overwrites the earlier value.
            credentials = credentialsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("credentials", "credentials", reader)
        }
        1 -> {
            locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
        }
        2 -> {
            client = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client", "client", reader)
        }
        3 -> {
            deviceId = nullableStringAdapter.fromJson(reader)
            // Clears bit 3, deviceId's parameter index, even when the value is null, so an
            // explicit null is kept rather than replaced by the default.
            mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With deviceId seen, mask is -1 with only bit 3 cleared, which is 0xfffffff7, so every
    // default-valued parameter has a value and the plain constructor is called.
    if (mask == 0xfffffff7.toInt()) {
      return EloSessionApi.LoginUserRequest(
        credentials = credentials ?: throw Util.missingProperty("credentials", "credentials", reader),
        locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
        client = client ?: throw Util.missingProperty("client", "client", reader),
        deviceId = deviceId
      )
    } else {
      // Here deviceId was absent and mask is still -1, so the constructor taking the mask and a
      // marker (passed as null) applies deviceId's default.
      val localConstructor: Constructor<EloSessionApi.LoginUserRequest> = this.constructorRef ?:
          EloSessionApi.LoginUserRequest::class.java.getDeclaredConstructor(EloSessionApi.Credentials::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          credentials ?: throw Util.missingProperty("credentials", "credentials", reader),
          locale ?: throw Util.missingProperty("locale", "locale", reader),
          client ?: throw Util.missingProperty("client", "client", reader),
          deviceId,
          mask,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: EloSessionApi.LoginUserRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four keys are written in options order; deviceId goes through the nullable adapter, so a
    // null value does not throw.
    writer.beginObject()
    writer.name("credentials")
    credentialsAdapter.toJson(writer, value_.credentials)
    writer.name("locale")
    stringAdapter.toJson(writer, value_.locale)
    writer.name("client")
    stringAdapter.toJson(writer, value_.client)
    writer.name("deviceId")
    nullableStringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }
}
