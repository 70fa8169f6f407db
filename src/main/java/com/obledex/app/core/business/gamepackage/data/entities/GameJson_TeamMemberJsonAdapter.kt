/*
 * Converts GameJson.TeamMember to and from JSON with Moshi, using the same read loop, bitmask and
 * cached-constructor scheme. Here name is required, and roles is the only property whose absence
 * is tracked, so a missing roles falls back to its declared default through the reflective
 * constructor.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GameJson_TeamMemberJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GameJson.TeamMember>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "roles")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "roles")

  @Volatile
  private var constructorRef: Constructor<GameJson.TeamMember>? = null

  /**
   * 41 is the exact result length: 21 characters of prefix, 19 of class name and one parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GameJson.TeamMember").append(')') }

  override fun fromJson(reader: JsonReader): GameJson.TeamMember {
    var name: String? = null
    var roles: List<String>? = null
    var mask: Int = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }

        // A null name fails at once, and an absent one fails only when the object is built.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)

        1 -> {
          // Roles may be omitted but not null: an explicit JSON null throws here instead of
          // falling back to the default.
          roles = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("roles",
              "roles", reader)
          // Clearing bit 1 marks roles as supplied, leaving the mask at 0b10.inv(), which is -3,
          // so the direct constructor is chosen.
          mask = mask and 0b10.inv().toInt()
        }
      }
    }
    reader.endObject()
    if (mask == 0b10.inv()) {
      // The cast below holds because the mask test guarantees roles was read and non-null.
      return GameJson.TeamMember(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        roles = roles as List<String>,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GameJson.TeamMember> = this.constructorRef ?:
          GameJson.TeamMember::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // On this path roles is null with bit 1 still set, so the constructor substitutes the
      // declared default for roles.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          roles,
          mask,
          /* DefaultConstructorMarker */ null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GameJson.TeamMember?): Unit {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("name")
      stringAdapter.toJson(writer, value_.name)
      writer.name("roles")
      listOfStringAdapter.toJson(writer, value_.roles)
      writer.endObject()
  }
}
