/*
 * Converts RemoteDecorationAsset objects to and from JSON with Moshi, using one sub-adapter per
 * field type, each obtained once when the adapter is built. fromJson matches each key against the
 * options table and stores its value in a local. It also records in mask0 which defaultable fields
 * appeared. It then calls the primary constructor if all of them did, or a reflected
 * default-argument constructor if any did not. toJson writes all ten keys in options order.
 */
package com.obledex.app.feature.shop.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime
import java.lang.reflect.Constructor

class RemoteDecorationAssetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteDecorationAsset>() {
    /**
     * selectName returns the key's position in this list, so this order must stay in step with the
     * when branches in fromJson: identifier is 0 and lottieAnimatable is 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "identifier", "type", "packageId", "group", "purchaseCondition", "assets", "startDate",
        "endDate", "updateDate", "lottieAnimatable"
    )

    /**
     * Shared by identifier and type; callers turn a null result into an error because both fields
     * are non-null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "identifier"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "packageId"
    )

    private val nullablePurchaseConditionAdapter:
        JsonAdapter<RemoteDecorationAsset.PurchaseCondition?> =
        moshi.adapter(RemoteDecorationAsset.PurchaseCondition::class.java, emptySet(),
            "purchaseCondition"
        )

    /**
     * Long is requested as its boxed class because map values in a parameterized type cannot be
     * primitive.
     */
    private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
        moshi.adapter(
            com.squareup.moshi.Types.newParameterizedType(Map::class.java, Asset::class.java,
                Long::class.javaObjectType), emptySet(), "assets"
        )

    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "startDate")

    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "endDate")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "lottieAnimatable")

    /**
     * Filled on the first default-argument decode so the reflective lookup runs once per adapter;
     * if two threads race, the lookup only runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<RemoteDecorationAsset>? = null

    /**
     * The capacity 43 is the label's exact length: a 21-character prefix, the 21-character type
     * name and the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RemoteDecorationAsset").append(')') }

    override fun fromJson(reader: JsonReader): RemoteDecorationAsset {
        reader.beginObject()
        var identifier: String? = null
        var type: String? = null
        var packageId: String? = null
        var group: String? = null
        var purchaseCondition: RemoteDecorationAsset.PurchaseCondition? = null
        var assets: Map<Asset, Long>? = null
        var startDate: ZonedDateTime? = null
        var endDate: ZonedDateTime? = null
        var updateDate: ZonedDateTime? = null
        // This false is ignored while bit 9 of mask0 stays set, so the constructor's own default
        // applies when the key is absent.
        var lottieAnimatable: Boolean? = false
        // One bit per parameter with a default value; a cleared bit means the value was read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key keeps its last value; an explicit null fails here instead of
                    // reaching the missing-property check.
                    identifier = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("identifier", "identifier", reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                }
                2 -> {
                    // An explicit null still clears bit 2, so the constructor receives null rather
                    // than its default; only an absent key keeps the default.
                    packageId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -0x5
                }
                3 -> {
                    group = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -0x9
                }
                4 -> {
                    purchaseCondition = nullablePurchaseConditionAdapter.fromJson(reader)
                    mask0 = mask0 and -0x11
                }
                5 -> {
                    // Bits follow constructor parameter positions: assets is the sixth parameter,
                    // so -0x21 clears bit 5 (0x20).
                    assets = mapOfAssetLongAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("assets", "assets", reader)
                    mask0 = mask0 and -0x21
                }
                6 -> {
                    // startDate has no mask bit, so it is required and its absence fails on both
                    // constructor paths.
                    startDate = zonedDateTimeAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("startDate", "startDate", reader)
                }
                7 -> {
                    endDate = nullableZonedDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and -0x81
                }
                8 -> {
                    updateDate = zonedDateTimeAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("updateDate", "updateDate", reader)
                    mask0 = mask0 and -0x101
                }
                9 -> {
                    lottieAnimatable = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("lottieAnimatable",  "lottieAnimatable", reader)
                    mask0 = mask0 and -0x201
                }
            }
        }
        reader.endObject()
        // -0x3bd is -1 with bits 2, 3, 4, 5, 7, 8 and 9 cleared
        // (0x4+0x8+0x10+0x20+0x80+0x100+0x200 = 0x3bc), so every defaultable field was present and
        // reflection is skipped.
        if( mask0 == -0x3bd) {
            // The casts and the !! hold because cleared bits show those fields were read, and
            // their branches reject null.
            return RemoteDecorationAsset(
                identifier = identifier ?: throw Util.missingProperty("identifier",
                    "identifier", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                packageId = packageId,
                group = group,
                purchaseCondition = purchaseCondition,
                assets = assets as Map<Asset, Long>,
                startDate = startDate ?: throw Util.missingProperty("startDate", "startDate",
                    reader),
                endDate = endDate,
                updateDate = updateDate as ZonedDateTime,
                lottieAnimatable = lottieAnimatable!!
            )
        }
        var constructorRef = this.constructorRef
        if (constructorRef == null) {
            // Signature is the ten fields in parameter order plus an Int mask and the marker type;
            // any mismatch with the class's parameters makes this lookup throw.
            constructorRef = RemoteDecorationAsset::class.java.getDeclaredConstructor(
                java.lang.String::class.java, java.lang.String::class.java,
                java.lang.String::class.java, java.lang.String::class.java,
                RemoteDecorationAsset.PurchaseCondition::class.java, Map::class.java,
                ZonedDateTime::class.java, ZonedDateTime::class.java, ZonedDateTime::class.java,
                java.lang.Boolean::class.javaPrimitiveType, Integer.TYPE,
                com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER

            )!!
            this.constructorRef = constructorRef
        }
        // Parameters whose bit is still set take their defaults: JSON lacking only group leaves
        // bit 3 set, so group gets its default. The trailing null fills the marker parameter.
        return constructorRef.newInstance(identifier ?: throw Util.missingProperty("identifier",
            "identifier", reader), type ?: throw Util.missingProperty("type", "type", reader),
            packageId, group, purchaseCondition, assets, startDate ?: throw
            Util.missingProperty("startDate", "startDate", reader), endDate, updateDate, lottieAnimatable,
            mask0, null)
    }

    /**
     * Writes the keys in the same order as options; nullable fields go through their nullable
     * adapters rather than being skipped here.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteDecorationAsset?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("identifier")
        stringAdapter.toJson(writer, value_.identifier)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("packageId")
        nullableStringAdapter.toJson(writer, value_.packageId)
        writer.name("group")
        nullableStringAdapter.toJson(writer, value_.group)
        writer.name("purchaseCondition")
        nullablePurchaseConditionAdapter.toJson(writer, value_.purchaseCondition)
        writer.name("assets")
        mapOfAssetLongAdapter.toJson(writer, value_.assets)
        writer.name("startDate")
        zonedDateTimeAdapter.toJson(writer, value_.startDate)
        writer.name("endDate")
        nullableZonedDateTimeAdapter.toJson(writer, value_.endDate)
        writer.name("updateDate")
        zonedDateTimeAdapter.toJson(writer, value_.updateDate)
        writer.name("lottieAnimatable")
        booleanAdapter.toJson(writer, value_.lottieAnimatable)
        writer.endObject()
    }
}
