/*
 * Converts AddMember to and from a JSON object with the keys userId and role. Reading passes each
 * value to the String or MemberRole adapter obtained from Moshi and builds the object only after
 * the closing brace, while writing emits both keys in that order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AddMemberJsonAdapter(moshi: Moshi) : JsonAdapter<AddMember>() {
  /**
   * Each name's position here is the number the when in fromJson matches: 0 is userId, 1 is role,
   * and any other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "role")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "userId")

  private val memberRoleAdapter: JsonAdapter<MemberRole> = moshi.adapter<MemberRole>(MemberRole::class.java,
      emptySet(), "role")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("AddMember").append(')')
  }

  override fun fromJson(reader: JsonReader): AddMember {
    var userId: String? = null
    var role: MemberRole? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("userId", "userId", reader)
        1 -> role = memberRoleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("role", "role", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared fails here, while a key given as JSON null has already failed
    // inside the loop; a repeated key keeps its last value.
    return AddMember(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        role = role ?: throw Util.missingProperty("role", "role", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AddMember?) {
    // A null value is rejected instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("role")
    memberRoleAdapter.toJson(writer, value_.role)
    writer.endObject()
  }
}
