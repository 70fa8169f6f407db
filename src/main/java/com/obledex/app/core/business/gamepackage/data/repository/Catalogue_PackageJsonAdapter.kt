/*
 * Reads and writes Catalogue.Package as a JSON object with four required members, each delegated
 * to a Moshi adapter obtained at construction. fromJson collects the members in any order into
 * nullable locals, then builds the package only once all four are present.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.utils.Semver
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Date

internal class Catalogue_PackageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Catalogue.Package>() {
    /**
     * 39 is the exact length of "GeneratedJsonAdapter(Catalogue.Package)".
     */
    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("Catalogue.Package").append(')')
    }

    /**
     * The order of these names fixes the indices selectName returns in fromJson: packageId is 0
     * and lastUpdate is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("packageId", "versions",
        "latestVersion", "lastUpdate")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "packageId")

    private val listOfSemverAdapter: JsonAdapter<List<Semver>> = moshi.adapter(Types.newParameterizedType(List::class.java, Semver::class.java),
        emptySet(), "versions")

    private val semverAdapter: JsonAdapter<Semver> = moshi.adapter(Semver::class.java, emptySet(),
        "latestVersion")

    /**
     * lastUpdate uses whatever Date adapter the Moshi instance supplies, so its text format is
     * decided there.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "lastUpdate")

    public override fun fromJson(reader: JsonReader): Catalogue.Package {
        var packageId: String? = null
        var versions: List<Semver>? = null
        var latestVersion: Semver? = null
        var lastUpdate: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A member given as JSON null throws at once, a repeated member keeps its last value,
            // and an unknown member has both its name and its value skipped.
            when (reader.selectName(this.options)) {
                0 -> packageId = this.stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("packageId", "packageId", reader)
                1 -> versions = this.listOfSemverAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("versions", "versions", reader)
                2 -> latestVersion = this.semverAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("latestVersion", "latestVersion", reader)
                3 -> lastUpdate = this.dateAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("lastUpdate", "lastUpdate", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any member never seen throws here as missing, reporting the first absent one in argument
        // order; for example, an object lacking both versions and lastUpdate reports versions.
        return Catalogue.Package(
            packageId = packageId ?: throw Util.missingProperty("packageId", "packageId", reader),
            versions = versions ?: throw Util.missingProperty("versions", "versions", reader),
            latestVersion = latestVersion ?: throw Util.missingProperty("latestVersion",
                "latestVersion", reader),
            lastUpdate = lastUpdate ?: throw Util.missingProperty("lastUpdate", "lastUpdate",
                reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Catalogue.Package?) {
        // Writing null is refused; wrap the adapter with nullSafe to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four members are written every time, in this fixed order.
        writer.beginObject()
        writer.name("packageId")
        this.stringAdapter.toJson(writer, value_.packageId)
        writer.name("versions")
        this.listOfSemverAdapter.toJson(writer, value_.versions)
        writer.name("latestVersion")
        this.semverAdapter.toJson(writer, value_.latestVersion)
        writer.name("lastUpdate")
        this.dateAdapter.toJson(writer, value_.lastUpdate)
        writer.endObject()
    }
}
