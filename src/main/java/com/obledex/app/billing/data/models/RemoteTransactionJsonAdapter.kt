/*
 * Converts RemoteTransaction objects to and from JSON objects with Moshi, handing each field to a
 * sub-adapter taken from the supplied Moshi instance. fromJson reads keys in any order into locals
 * and rejects explicit nulls for required fields. Once the object closes, it checks that every
 * required field was seen. A bit mask records whether "unseen" was present: if so the constructor
 * is called directly, otherwise a reflectively found default-arguments constructor, cached in
 * constructorRef, lets RemoteTransaction supply its own value. toJson writes all eight fields in a
 * fixed order.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime
import java.lang.reflect.Constructor

class RemoteTransactionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteTransaction>() {
    /**
     * Each name's position is the index matched by the when branches in fromJson, so reordering or
     * inserting names must be mirrored there; selectName returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "transactionId",
        "date", "assets", "type", "subtype", "purpose", "unseen")

    /**
     * Shared by userId, transactionId and type; the last argument only names the field in Moshi's
     * error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "userId")

    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "date")

    /**
     * Long is requested as its boxed class because type arguments of a parameterized Map must be
     * object types.
     */
    private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, Asset::class.java, Long::class.javaObjectType),
        emptySet(), "assets")

    /**
     * Typed nullable, so JSON null for subtype or purpose is kept as null instead of rejected;
     * absent keys also leave them null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "subtype")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "unseen")

    @Volatile
    private var constructorRef: Constructor<RemoteTransaction>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RemoteTransaction").append(')')
    }

    override fun fromJson(reader: JsonReader): RemoteTransaction {
        var userId: String? = null
        var transactionId: String? = null
        var date: ZonedDateTime? = null
        var assets: Map<Asset, Long>? = null
        var type: String? = null
        var subtype: String? = null
        var purpose: String? = null
        // Starts as false only so the reflective call below has a value; when the key is absent
        // the mask makes the constructor ignore it.
        var unseen: Boolean? = false
        // All bits set, and a set bit tells the default-arguments constructor to use that
        // parameter's default; only bit 7, for unseen, is ever cleared here.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userId = stringAdapter.fromJson(reader)
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "userId", reader)
                    }
                }
                1 -> {
                    transactionId = stringAdapter.fromJson(reader)
                    if (transactionId == null) {
                        throw Util.unexpectedNull("transactionId", "transactionId", reader)
                    }
                }
                2 -> {
                    date = zonedDateTimeAdapter.fromJson(reader)
                    if (date == null) {
                        throw Util.unexpectedNull("date", "date", reader)
                    }
                }
                3 -> {
                    assets = mapOfAssetLongAdapter.fromJson(reader)
                    if (assets == null) {
                        throw Util.unexpectedNull("assets", "assets", reader)
                    }
                }
                4 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                5 -> subtype = nullableStringAdapter.fromJson(reader)
                6 -> purpose = nullableStringAdapter.fromJson(reader)
                7 -> {
                    unseen = booleanAdapter.fromJson(reader)
                    if (unseen == null) {
                        throw Util.unexpectedNull("unseen", "unseen", reader)
                    }

                    // Clears bit 7 (value 128): -1 and -129 gives -129, marking unseen as
                    // supplied.
                    mask0 = mask0 and -129
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after the whole object is consumed, so a missing
        // userId, transactionId, date, assets or type raises Util.missingProperty.
        reader.endObject()
        // Example: a payload with "unseen": true ends with mask0 at -129 and takes this direct
        // call; without the key mask0 stays -1 and goes to the reflective path. unseen!! holds
        // because reaching -129 requires branch 7, which rejected null.
        if (mask0 == -129) {
            @Suppress("UNCHECKED_CAST")
            return RemoteTransaction(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                transactionId = transactionId ?: throw Util.missingProperty("transactionId",
                    "transactionId", reader),
                date = date ?: throw Util.missingProperty("date", "date", reader),
                assets = assets ?: throw Util.missingProperty("assets", "assets", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                subtype = subtype,
                purpose = purpose,
                unseen = unseen!!
            )
        } else {
            // The parameter list is the eight properties followed by the Int mask and
            // DefaultConstructorMarker that Kotlin adds for default arguments, so it must track
            // any change to RemoteTransaction's properties.
            val localConstructor: Constructor<RemoteTransaction> = this.constructorRef ?:
            RemoteTransaction::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, ZonedDateTime::class.java, Map::class.java, String::class.java,
            String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                userId ?: throw Util.missingProperty("userId", "userId", reader),
                transactionId ?: throw Util.missingProperty("transactionId", "transactionId", reader),
                date ?: throw Util.missingProperty("date", "date", reader),
                assets ?: throw Util.missingProperty("assets", "assets", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                subtype,
                purpose,
                unseen,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * Throws rather than writing null; callers needing null output wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: RemoteTransaction?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("transactionId")
        stringAdapter.toJson(writer, value_.transactionId)
        writer.name("date")
        zonedDateTimeAdapter.toJson(writer, value_.date)
        writer.name("assets")
        mapOfAssetLongAdapter.toJson(writer, value_.assets)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        // A null subtype or purpose is written as JSON null or dropped depending on the writer's
        // serializeNulls setting.
        writer.name("subtype")
        nullableStringAdapter.toJson(writer, value_.subtype)
        writer.name("purpose")
        nullableStringAdapter.toJson(writer, value_.purpose)
        writer.name("unseen")
        booleanAdapter.toJson(writer, value_.unseen)
        writer.endObject()
    }
}
