/*
 * Converts LottieAnimationDescription objects to and from JSON objects through Moshi, giving each
 * property to a child adapter obtained from the Moshi instance passed in. fromJson matches each
 * key against a fixed name table and stores the value in a local variable. It tracks, in a bit
 * mask, which properties with Kotlin defaults were present. Once the object is closed, it calls
 * the primary constructor if every defaulted property was present. Otherwise it calls the
 * reflective default-argument constructor, which it looks up once and caches. toJson writes all
 * nine properties back out in the same fixed order.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class LottieAnimationDescriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LottieAnimationDescription>() {

    /**
     * The position of each name here is the index that selectName returns, and it is also the mask
     * bit used for that property in fromJson. Reordering this list therefore changes both the when
     * branches and the mask arithmetic.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "type",
        "category",
        "startIndex",
        "lastUpdate",
        "releaseDate",
        "colorAttributes",
        "customImages",
        "script"
    )

    /**
     * One non-null String adapter serves both "name" and "type". The last argument only labels the
     * property for Moshi's error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "category"
    )

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null can be read as a Kotlin
     * null instead of failing as a primitive.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "startIndex"
    )

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(
        Date::class.java,
        emptySet(),
        "lastUpdate"
    )

    private val nullableListOfColorAttributeAdapter: JsonAdapter<List<LottieAnimationDescription.ColorAttribute>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            LottieAnimationDescription.ColorAttribute::class.java
        ),
        emptySet(),
        "colorAttributes"
    )

    private val nullableListOfCustomImageAdapter: JsonAdapter<List<LottieAnimationDescription.CustomImage>?> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            LottieAnimationDescription.CustomImage::class.java
        ),
        emptySet(),
        "customImages"
    )

    /**
     * The element type is non-null here, so an explicit JSON null for "script" is rejected. A
     * missing "script" key instead leaves bit 8 set, and the constructor default is used.
     */
    private val listOfScriptAdapter: JsonAdapter<List<LottieAnimationDescription.Script>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            LottieAnimationDescription.Script::class.java
        ),
        emptySet(),
        "script"
    )

    /**
     * Caches the synthetic constructor that takes a mask and a marker. Because it is volatile, a
     * thread that finds it set sees the finished lookup. Two threads racing on the first call just
     * repeat the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<LottieAnimationDescription>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(")
        append("LottieAnimationDescription")
        append(')')
    }

    override fun fromJson(reader: JsonReader): LottieAnimationDescription {
        reader.beginObject()

        // A cleared bit marks a defaulted property that was present in the JSON
        var mask0 = -1

        // A local that is still null after the loop means the key never appeared, or held a null
        // that a nullable adapter accepted.
        var _name: String? = null
        var _type: String? = null
        var _category: String? = null

        var _startIndex: Int? = null

        var _lastUpdate: Date? = null
        var _releaseDate: Date? = null

        var _colorAttributes: List<LottieAnimationDescription.ColorAttribute>? = null

        var _customImages: List<LottieAnimationDescription.CustomImage>? = null

        var _script: List<LottieAnimationDescription.Script>? = null


        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not in the table.
            // Unknown keys are skipped together with their value, so extra fields in the input are
            // ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key appears twice, the later value overwrites the earlier one. A JSON
                    // null is an error for this required field, not a missing value.
                    _name = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    _type = this.stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                }
                2 -> {
                    // An explicit JSON null is stored as null and still clears bit 2, so
                    // "category": null yields null rather than the constructor default.
                    _category = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    _startIndex = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    _lastUpdate = this.dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lastUpdate", "lastUpdate", reader)
                }
                5 -> {
                    _releaseDate = this.dateAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("releaseDate", "releaseDate", reader)
                }
                6 -> {
                    _colorAttributes = this.nullableListOfColorAttributeAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    _customImages = this.nullableListOfCustomImageAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    // The bit is cleared only after a non-null list has been stored, which is why
                    // the fast path below can use _script!!.
                    _script = this.listOfScriptAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("script", "script", reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
            }
        }
        reader.endObject()

        // All defaulted properties (bits 2, 3, 6, 7, 8) were present
        if (mask0 == -461) {
            // Clearing bits 2, 3, 6, 7 and 8 from -1 removes 4+8+64+128+256 = 460, leaving -461.
            // Any defaulted key that is missing keeps its bit set and sends control to the else
            // branch.
            return LottieAnimationDescription(
                name = _name ?: throw Util.missingProperty("name", "name", reader),
                type = _type ?: throw Util.missingProperty("type", "type", reader),
                category = _category,
                startIndex = _startIndex,
                lastUpdate = _lastUpdate ?: throw Util.missingProperty("lastUpdate", "lastUpdate", reader),
                releaseDate = _releaseDate ?: throw Util.missingProperty("releaseDate", "releaseDate", reader),
                colorAttributes = _colorAttributes,
                customImages = _customImages,
                script = _script!!
            )
        } else {
            // Example: JSON without "category" and "customImages" leaves bits 2 and 7 set, so
            // mask0 is -461 + 4 + 128 = -329. The parameter types must match the constructor's
            // declared order, ending with the int mask and Moshi's marker class.
            val localConstructor = this.constructorRef ?: LottieAnimationDescription::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Date::class.java,
                Date::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType!!,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

            // Manually unwrap all values for the constructor call
            val name = _name ?: throw Util.missingProperty("name", "name", reader)
            // The required properties are checked before the reflective call, so a missing one is
            // reported as a missing-property error naming that key.
            val type = _type ?: throw Util.missingProperty("type", "type", reader)
            val lastUpdate = _lastUpdate ?: throw Util.missingProperty("lastUpdate", "lastUpdate", reader)
            val releaseDate = _releaseDate ?: throw Util.missingProperty("releaseDate", "releaseDate", reader)

            // In the passed mask, set bits tell the default-argument constructor which defaulted
            // parameters to replace with their Kotlin defaults. The null values handed in for
            // those slots are then ignored.
            return localConstructor.newInstance(
                /* name = */ name,
                /* type = */ type,
                /* category = */ _category,
                /* startIndex = */ _startIndex,
                /* lastUpdate = */ lastUpdate,
                /* releaseDate = */ releaseDate,
                /* colorAttributes = */ _colorAttributes,
                /* customImages = */ _customImages,
                /* script = */ _script,
                /* mask = */ mask0,
                /* constructorMarker = */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LottieAnimationDescription?) {
        // This adapter does not accept a null object itself. Callers that need null must wrap it
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, nullable ones included, so a value written here and read back
        // through fromJson takes the fast constructor path.
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("category")
        this.nullableStringAdapter.toJson(writer, value_.category)
        writer.name("startIndex")
        this.nullableIntAdapter.toJson(writer, value_.startIndex)
        writer.name("lastUpdate")
        this.dateAdapter.toJson(writer, value_.lastUpdate)
        writer.name("releaseDate")
        this.dateAdapter.toJson(writer, value_.releaseDate)
        writer.name("colorAttributes")
        this.nullableListOfColorAttributeAdapter.toJson(writer, value_.colorAttributes)
        writer.name("customImages")
        this.nullableListOfCustomImageAdapter.toJson(writer, value_.customImages)
        writer.name("script")
        this.listOfScriptAdapter.toJson(writer, value_.script)
        writer.endObject()
    }
}
