/*
 * Reads and writes AppConfiguration.SurveyTokens as a JSON object with the single key android,
 * handing its value to the adapter for the nested Android type. Reading skips unknown keys and
 * tracks with one mask bit whether android was present. That bit decides between the plain
 * constructor and the cached Kotlin defaults constructor.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfiguration_SurveyTokensJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppConfiguration.SurveyTokens>() {
    private val options: JsonReader.Options = JsonReader.Options.of("android")

    /**
     * No null check follows its reads, so an explicit null for android is kept instead of falling
     * back to the default.
     */
    private val nullableAndroidAdapter: JsonAdapter<AppConfiguration.SurveyTokens.Android?> =
        moshi.adapter(AppConfiguration.SurveyTokens.Android::class.java, emptySet(), "android")

    @Volatile
    private var constructorRef: Constructor<AppConfiguration.SurveyTokens>? = null

    /**
     * 51 is the exact length of the text: 21 + 29 + 1 characters.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("AppConfiguration.SurveyTokens").append(')')
    }

    override fun fromJson(reader: JsonReader): AppConfiguration.SurveyTokens {
        var android: AppConfiguration.SurveyTokens.Android? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    android = nullableAndroidAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // Only bit 0 matters: 0xfffffffe means android appeared, even as null; an object without
        // it leaves the mask at -1 and goes to the defaults constructor.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AppConfiguration.SurveyTokens(
                android
            )
        } else {
            // Use the synthetic defaults constructor so that missing fields get their default values
            val localConstructor: Constructor<AppConfiguration.SurveyTokens> =
                this.constructorRef ?: AppConfiguration.SurveyTokens::class.java.getDeclaredConstructor(
                AppConfiguration.SurveyTokens.Android::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // With the mask still -1, the null passed for android is ignored and its declared
            // default is used; the final null fills the marker slot.
            return localConstructor.newInstance(
                    android,
                    mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AppConfiguration.SurveyTokens?) {
        // Throws on null; wrapping the adapter with nullSafe() is the way to write nulls.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("android")
        nullableAndroidAdapter.toJson(writer, value.android)
        writer.endObject()
    }
}
