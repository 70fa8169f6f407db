/*
 * Handles JSON for AppConfiguration.SurveyTokens.Android, which holds one optional string under
 * eloPlusExpired. Reading ignores other keys and records the key's presence in bit 0 of a mask. A
 * full object uses the plain constructor; a missing key routes through the defaults constructor,
 * which is cached in constructorRef after its first lookup.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfiguration_SurveyTokens_AndroidJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppConfiguration.SurveyTokens.Android>() {
    private val options: JsonReader.Options = JsonReader.Options.of("eloPlusExpired")

    /**
     * A null read is stored unchanged, so "eloPlusExpired": null gives a null field, not the
     * default.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "eloPlusExpired")

    @Volatile
    private var constructorRef: Constructor<AppConfiguration.SurveyTokens.Android>? = null

    /**
     * The 59-character capacity fits the text exactly: 21 + 37 + 1.
     */
    override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(").append("AppConfiguration.SurveyTokens.Android")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): AppConfiguration.SurveyTokens.Android {
        var eloPlusExpired: String? = null
        // Starts as all bits set; bit 0 clears once eloPlusExpired is read, whatever its value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    eloPlusExpired = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Equal to 0xfffffffe only when the key appeared; for an empty object {} the mask is still
        // -1, so the default applies.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AppConfiguration.SurveyTokens.Android(
                eloPlusExpired
            )
        } else {
            // Use the synthetic defaults constructor so that missing fields get their default values
            val localConstructor: Constructor<AppConfiguration.SurveyTokens.Android> =
                this.constructorRef ?:
					AppConfiguration.SurveyTokens.Android::class.java.getDeclaredConstructor(String::class.java,
                		Int::class.javaPrimitiveType,
                		Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Passing the mask lets the constructor choose the default for eloPlusExpired whenever
            // bit 0 is set; null occupies the marker parameter.
            return localConstructor.newInstance(
                					eloPlusExpired,
                					mask,
                					null
            					)
        }
    }

    override fun toJson(writer: JsonWriter, value: AppConfiguration.SurveyTokens.Android?) {
        // A null argument throws, so nullable values must go through nullSafe().
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("eloPlusExpired")
        nullableStringAdapter.toJson(writer, value.eloPlusExpired)
        writer.endObject()
    }
}
