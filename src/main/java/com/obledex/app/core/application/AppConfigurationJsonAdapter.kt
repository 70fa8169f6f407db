/*
 * Reads and writes AppConfiguration as a JSON object with nine known keys, handing each value to a
 * Moshi adapter built once per instance. fromJson clears one bit of a mask for each key it meets.
 * It then calls the primary constructor when all nine keys appeared, or a cached defaults
 * constructor when any are missing. Unknown keys are skipped, and required values that arrive as
 * JSON null throw instead of being stored. toJson writes the same nine keys in the order of the
 * options list.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfigurationJsonAdapter(
        moshi: Moshi
        ) : JsonAdapter<AppConfiguration>() {
    /**
     * selectName returns the index of a matched name in this list, so this order must match the
     * branch numbers and mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("remoteUrls",
            "limits",
            "onboarding",
            "costs",
            "noChatTillDates",
            "chatPostLimits",
            "matchEmojis",
            "surveyTokens",
            "gameBookmarks")

    /**
     * The last argument names the property and is used in Moshi's error messages for this adapter
     * lookup.
     */
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
            String::class.java), emptySet(), "remoteUrls")

    private val nullableLimitsAdapter: JsonAdapter<AppConfiguration.Limits?> =
            moshi.adapter(AppConfiguration.Limits::class.java, emptySet(), "limits")

    private val nullableOnboardingAdapter: JsonAdapter<AppConfiguration.Onboarding?> =
            moshi.adapter(AppConfiguration.Onboarding::class.java, emptySet(), "onboarding")

    private val costsAdapter: JsonAdapter<AppConfiguration.Costs> = moshi.adapter(AppConfiguration.Costs::class.java, emptySet(), "costs")

    private val listOfNoChatTillDateAdapter: JsonAdapter<List<AppConfiguration.NoChatTillDate>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            AppConfiguration.NoChatTillDate::class.java), emptySet(), "noChatTillDates")

    private val listOfChatPostLimitAdapter: JsonAdapter<List<AppConfiguration.ChatPostLimit>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java,
            AppConfiguration.ChatPostLimit::class.java), emptySet(), "chatPostLimits")

    private val nullableMatchEmojisAdapter: JsonAdapter<AppConfiguration.MatchEmojis?> =
            moshi.adapter(AppConfiguration.MatchEmojis::class.java, emptySet(), "matchEmojis")

    private val surveyTokensAdapter: JsonAdapter<AppConfiguration.SurveyTokens> = moshi.adapter(AppConfiguration.SurveyTokens::class.java,
            emptySet(), "surveyTokens")

    private val nullableGameBookmarksAdapter: JsonAdapter<AppConfiguration.GameBookmarks?> =
            moshi.adapter(AppConfiguration.GameBookmarks::class.java, emptySet(), "gameBookmarks")

    @Volatile
    private var constructorRef: Constructor<AppConfiguration>? = null

    /**
     * 38 is the exact length of the built text: 21 for the prefix, 16 for the type name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(capacity = 38) {
                append("GeneratedJsonAdapter(").append("AppConfiguration").append(')')
            }

    override fun fromJson(reader: JsonReader): AppConfiguration {
        var remoteUrls: Map<String, String>? = null
        var limitsF: AppConfiguration.Limits? = null
        var onboardingF: AppConfiguration.Onboarding? = null
        var costs: AppConfiguration.Costs? = null
        var noChatTillDates: List<AppConfiguration.NoChatTillDate>? = null
        var chatPostLimits: List<AppConfiguration.ChatPostLimit>? = null
        var matchEmojis: AppConfiguration.MatchEmojis? = null
        var surveyTokens: AppConfiguration.SurveyTokens? = null
        var gameBookmarks: AppConfiguration.GameBookmarks? = null
        // Starts as -1 with all bits set, and bit n is cleared when the key at options index n is
        // read. Reading only remoteUrls and costs gives -1 and not 0x1 and not 0x8, which is
        // 0xFFFFFFF6.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that repeats in the input is read again, and the later value replaces the
            // earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    // A missing key leaves its bit set for the defaults path, but an explicit JSON
                    // null throws through Util.unexpectedNull with the property and key names.
                    remoteUrls = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remoteUrls", "remoteUrls", reader)
                    mask0 = mask0 and 0x0001.inv()
                }
                1 -> {
                    // There is no null check here, so a JSON null is stored as null and still
                    // clears bit 0x2. The declared default for limits is then not applied.
                    limitsF = nullableLimitsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0002.inv()
                }
                2 -> {
                    onboardingF = nullableOnboardingAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0004.inv()
                }
                3 -> {
                    // The same rule as for remoteUrls holds for costs, noChatTillDates,
                    // chatPostLimits and surveyTokens.
                    costs = costsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("costs", "costs", reader)
                    mask0 = mask0 and 0x0008.inv()
                }
                4 -> {
                    noChatTillDates = listOfNoChatTillDateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("noChatTillDates",
                            "noChatTillDates", reader)
                    mask0 = mask0 and 0x0010.inv()
                }
                5 -> {
                    chatPostLimits = listOfChatPostLimitAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatPostLimits", "chatPostLimits",
                            reader)
                    mask0 = mask0 and 0x0020.inv()
                }
                6 -> {
                    matchEmojis = nullableMatchEmojisAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0040.inv()
                }
                7 -> {
                    surveyTokens = surveyTokensAdapter.fromJson(reader) ?: throw Util.unexpectedNull("surveyTokens", "surveyTokens", reader)
                    mask0 = mask0 and 0x0080.inv()
                }
                8 -> {
                    gameBookmarks = nullableGameBookmarksAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the next hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace, which leaves the reader just after this object for
        // its caller.
        reader.endObject()
        // 0x1ff.inv() means all nine low bits are cleared, so every key appeared. The !! cannot
        // fail here, because each non-null field already threw on null when it was read.
        return if (mask0 == 0x1ff.inv().toInt()) {
            // When every bit is cleared, the primary constructor is called directly and no
            // reflection is needed.
            AppConfiguration(
                    remoteUrls = remoteUrls!!,
                    limits = limitsF,
                    onboarding = onboardingF,
                    costs = costs!!,
                    noChatTillDates = noChatTillDates!!,
                    chatPostLimits = chatPostLimits!!,
                    matchEmojis = matchEmojis,
                    surveyTokens = surveyTokens!!,
                    gameBookmarks = gameBookmarks
            )
        } else {
            // Otherwise the defaults constructor is used. It takes the mask and a marker after the
            // nine fields, and each set bit makes that parameter take its declared default. For
            // example, with only costs missing, bit 0x08 stays set.
            val localConstructor = constructorRef ?: AppConfiguration::class.java.getDeclaredConstructor(MutableMap::class.java,
                AppConfiguration.Limits::class.java, AppConfiguration.Onboarding::class.java, AppConfiguration.Costs::class.java,
                MutableList::class.java, MutableList::class.java, AppConfiguration.MatchEmojis::class.java,
                AppConfiguration.SurveyTokens::class.java, AppConfiguration.GameBookmarks::class.java, Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // Reflection wraps any exception the constructor throws in an
            // InvocationTargetException, which then propagates out of fromJson.
            localConstructor.newInstance(
                    remoteUrls,
                    limitsF,
                    onboardingF,
                    costs,
                    noChatTillDates,
                    chatPostLimits,
                    matchEmojis,
                    surveyTokens,
                    gameBookmarks,
                    mask0,
                    null
                    )
        }
    }

    /**
     * Writes all nine keys in options order. What a null nullable value produces depends on its
     * adapter and on the writer's settings.
     */
    override fun toJson(writer: JsonWriter, value_: AppConfiguration?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("remoteUrls")
        mapOfStringStringAdapter.toJson(writer, value_.remoteUrls)

        writer.name("limits")
        nullableLimitsAdapter.toJson(writer, value_.limits)

        writer.name("onboarding")
        nullableOnboardingAdapter.toJson(writer, value_.onboarding)

        writer.name("costs")
        costsAdapter.toJson(writer, value_.costs)

        writer.name("noChatTillDates")
        listOfNoChatTillDateAdapter.toJson(writer, value_.noChatTillDates)

        writer.name("chatPostLimits")
        listOfChatPostLimitAdapter.toJson(writer, value_.chatPostLimits)

        writer.name("matchEmojis")
        nullableMatchEmojisAdapter.toJson(writer, value_.matchEmojis)

        writer.name("surveyTokens")
        surveyTokensAdapter.toJson(writer, value_.surveyTokens)

        writer.name("gameBookmarks")
        nullableGameBookmarksAdapter.toJson(writer, value_.gameBookmarks)

        writer.endObject()
    }
}
