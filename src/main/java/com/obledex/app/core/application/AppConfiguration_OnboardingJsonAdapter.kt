/*
 * Converts AppConfiguration.Onboarding to and from a JSON object with Moshi, using six keys that
 * line up with its constructor parameters. Reading walks the object once. Each known key's value
 * goes into a local, and that key's bit is cleared in an Int mask; unknown keys are skipped. Once
 * the object ends, the mask decides the path: the plain constructor when all six keys appeared,
 * otherwise the Kotlin defaults constructor, which is found by reflection once and kept in
 * constructorRef. Writing always emits all six keys, in the same order as options.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfiguration_OnboardingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppConfiguration.Onboarding>() {
    /**
     * The position of each name fixes the index selectName returns, so each when branch and its
     * mask bit depend on this order: key 0 pairs with bit 0x1 and key 5 with bit 0x20.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("preferredOnboardingPackageIds",
        "exoticPackageIds", "npcStartUntilMatchFinishedCount",
        "unlockPuzzlesAfterTotalMatchFinishedCount",
        "unlockNonNPCGamesAfterTotalMatchFinishedCount", "startingTabIndex")

    /**
     * Shared by both package id sets; no null check follows its reads, so a null it returns is
     * stored as is.
     */
    private val nullableSetOfStringAdapter: JsonAdapter<Set<String>?> =
        moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java),
        emptySet(), "preferredOnboardingPackageIds")

    /**
     * Shared by all four counts; a JSON null for any of them throws through Util.unexpectedNull,
     * which names the key.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "npcStartUntilMatchFinishedCount")

    /**
     * Filled on the first read that misses a key; threads racing on that first read may each look
     * it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<AppConfiguration.Onboarding>? = null

    /**
     * The capacity 49 is the exact length of the built text: 21 + 27 + 1 characters.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("AppConfiguration.Onboarding").append(')')
    }

    override fun fromJson(reader: JsonReader): AppConfiguration.Onboarding {
        var preferredOnboardingPackageIds: Set<String>? = null
        var exoticPackageIds: Set<String>? = null
        // These zeros are only placeholders: when a count's key is absent, its bit stays set and
        // the defaults constructor ignores the 0 passed for it.
        var npcStartUntilMatchFinishedCount: Int = 0
        var unlockPuzzlesAfterTotalMatchFinishedCount: Int = 0
        var unlockNonNPCGamesAfterTotalMatchFinishedCount: Int = 0
        var startingTabIndex: Int = 0
        // All 32 bits start set, and each key read clears its own bit, so any bit still set at the
        // end marks a missing key whose default should apply.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    preferredOnboardingPackageIds = nullableSetOfStringAdapter.fromJson(reader)
                    // The bit clears even for an explicit JSON null, so null is kept rather than
                    // replaced by the default; a repeated key simply overwrites the earlier value.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    exoticPackageIds = nullableSetOfStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    npcStartUntilMatchFinishedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("npcStartUntilMatchFinishedCount", "npcStartUntilMatchFinishedCount", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    unlockPuzzlesAfterTotalMatchFinishedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unlockPuzzlesAfterTotalMatchFinishedCount", "unlockPuzzlesAfterTotalMatchFinishedCount", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    unlockNonNPCGamesAfterTotalMatchFinishedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unlockNonNPCGamesAfterTotalMatchFinishedCount", "unlockNonNPCGamesAfterTotalMatchFinishedCount", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    startingTabIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startingTabIndex", "startingTabIndex", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 has only the low six bits clear, meaning every key appeared. Example: reading
        // only keys 0 and 2 leaves 0xfffffffa, so bits 1, 3, 4 and 5 stay set and the else branch
        // runs.
        if (mask == 0xffffffc0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AppConfiguration.Onboarding(
                preferredOnboardingPackageIds,
                exoticPackageIds,
                npcStartUntilMatchFinishedCount,
                unlockPuzzlesAfterTotalMatchFinishedCount,
                unlockNonNPCGamesAfterTotalMatchFinishedCount,
                startingTabIndex
            )
        } else {
            // Use the synthetic defaults constructor so that missing fields get their default values
            val localConstructor: Constructor<AppConfiguration.Onboarding> =
                this.constructorRef ?: AppConfiguration.Onboarding::class.java.getDeclaredConstructor(
                Set::class.java,
                Set::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask is the bit field Kotlin's defaults constructor checks, with set bits
            // selecting defaults; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    preferredOnboardingPackageIds,
                    exoticPackageIds,
                    npcStartUntilMatchFinishedCount,
                    unlockPuzzlesAfterTotalMatchFinishedCount,
                    unlockNonNPCGamesAfterTotalMatchFinishedCount,
                    startingTabIndex,
                    mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AppConfiguration.Onboarding?) {
        // A null value throws here; callers wanting null output must use nullSafe() on this
        // adapter.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("preferredOnboardingPackageIds")
        nullableSetOfStringAdapter.toJson(writer, value.preferredOnboardingPackageIds)
        writer.name("exoticPackageIds")
        nullableSetOfStringAdapter.toJson(writer, value.exoticPackageIds)
        writer.name("npcStartUntilMatchFinishedCount")
        intAdapter.toJson(writer, value.npcStartUntilMatchFinishedCount)
        writer.name("unlockPuzzlesAfterTotalMatchFinishedCount")
        intAdapter.toJson(writer, value.unlockPuzzlesAfterTotalMatchFinishedCount)
        writer.name("unlockNonNPCGamesAfterTotalMatchFinishedCount")
        intAdapter.toJson(writer, value.unlockNonNPCGamesAfterTotalMatchFinishedCount)
        writer.name("startingTabIndex")
        intAdapter.toJson(writer, value.startingTabIndex)
        writer.endObject()
    }
}
