/*
 * Reads and writes a Catalogue as a JSON object whose only recognised member is packageDetails.
 * The map itself is delegated to a Moshi adapter for Map<String, Catalogue.Package>, which in turn
 * resolves the Package adapter.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class CatalogueJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Catalogue>() {
    /**
     * The capacity 31 is the exact length of "GeneratedJsonAdapter(Catalogue)".
     */
    public override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Catalogue").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of("packageDetails")

    private val mapOfStringPackageAdapter: JsonAdapter<Map<String, Catalogue.Package>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Catalogue.Package::class.java),
        emptySet(), "packageDetails")

    public override fun fromJson(reader: JsonReader): Catalogue {
        var packageDetails: Map<String, Catalogue.Package>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for packageDetails and -1 for any other name, whose value is
            // skipped; a repeated packageDetails overwrites the earlier one.
            when (reader.selectName(this.options)) {
                0 -> packageDetails = this.mapOfStringPackageAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("packageDetails", "packageDetails", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing member throws here, while an explicit JSON null has already thrown inside the
        // loop.
        return Catalogue(
            packageDetails = packageDetails ?: throw Util.missingProperty("packageDetails",
                "packageDetails", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Catalogue?) {
        // Null is refused rather than written; callers wanting null output must wrap the adapter
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("packageDetails")
        this.mapOfStringPackageAdapter.toJson(writer, value_.packageDetails)
        writer.endObject()
    }
}
