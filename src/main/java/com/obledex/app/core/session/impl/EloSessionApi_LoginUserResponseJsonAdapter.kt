/*
 * Converts a login response, made of a session and a user, between JSON and
 * EloSessionApi.LoginUserResponse by delegating each part to the adapters Moshi supplies for
 * SessionData and User. fromJson collects both values in any key order, skipping unknown keys, and
 * constructs the response only after the object closes. toJson writes session and then user.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.business.user.User
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class EloSessionApi_LoginUserResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<EloSessionApi.LoginUserResponse>() {
  /**
   * Indices 0 and 1 from selectName map to session and user in fromJson's when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("session", "user")

  private val sessionDataAdapter: JsonAdapter<EloSessionApi.SessionData> =
      moshi.adapter<EloSessionApi.SessionData>(EloSessionApi.SessionData::class.java, emptySet(),
      "session")

  private val userAdapter: JsonAdapter<User> = moshi.adapter<User>(User::class.java, emptySet(),
      "user")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("EloSessionApi.LoginUserResponse").append(')') }

  override fun fromJson(reader: JsonReader): EloSessionApi.LoginUserResponse {
    var session: EloSessionApi.SessionData? = null
    var user: User? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // Neither field accepts JSON null: an explicit null throws at once, while a missing
            // key throws only after endObject.
            session = sessionDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("session", "session", reader)
        }
        1 -> {
            user = userAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user", "user", reader)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This type has no default-valued parameters, so the constructor is called directly, with no
    // mask or reflective path.
    return EloSessionApi.LoginUserResponse(
        session = session ?: throw Util.missingProperty("session", "session", reader),
        user = user ?: throw Util.missingProperty("user", "user", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EloSessionApi.LoginUserResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("session")
    sessionDataAdapter.toJson(writer, value_.session)
    writer.name("user")
    userAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
