/*
 * Holds the app-wide settings read from JSON through Moshi's generated adapters. When a key is
 * absent, the Kotlin default in the constructor is used. Nested data classes group the settings
 * for limits, costs, chat posting, onboarding, emojis, survey tokens and bookmarks. The companion
 * constants feed the defaults of Limits and Onboarding.
 */
package com.obledex.app.core.application

import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.threeten.bp.ZonedDateTime

/**
 * The default limits object is non-null with 50 each for the three group kinds and 90 for matches.
 * The default chatPostLimits are five entries.
 */
@JsonClass(generateAdapter = true)
data class AppConfiguration(
    val remoteUrls: Map<String, String> = mapOf(),
    val limits: Limits? = Limits(
        groupPrivate = 50,
        groupFriend = 50,
        groupBlacklist = 50,
        matches = 90
    ),
    val onboarding: Onboarding? = null,
    val costs: Costs = Costs(),
    val noChatTillDates: List<NoChatTillDate> = listOf(),
    val chatPostLimits: List<ChatPostLimit> = listOf(
        ChatPostLimit("Talk", limit = 8, limitIntervalInSeconds = 24 * 60 * 60),
        ChatPostLimit("Lobby", limit = 2, limitIntervalInSeconds = 24 * 60 * 60),
        ChatPostLimit("Newbie", limit = 2, limitIntervalInSeconds = 24 * 60 * 60),
        ChatPostLimit("RoomPromotion", limit = 1, limitIntervalInSeconds = 2 * 24 * 60 * 60),
        ChatPostLimit(chatId = "g:Public:elo-de-talk", limit = 8, limitIntervalInSeconds = 24 * 60 * 60)
    ),
    val matchEmojis: MatchEmojis? = null,
    val surveyTokens: SurveyTokens = SurveyTokens(),
    val gameBookmarks: GameBookmarks? = null,
) {

    /**
     * The four default entries keyed by public group type pass it positionally; the last is keyed
     * by chatId. The interval is in seconds: 24 * 60 * 60 = 86400 is one day, and RoomPromotion's
     * 172800 is two days.
     */
    @JsonClass(generateAdapter = true)
    data class ChatPostLimit(
        val publicGroupType: String? = null, // PublicGroupType
        val chatId: String? = null, // ChatId
        val limit: Int = 0,
        val limitIntervalInSeconds: Int = 0,
    )

    /**
     * Both fields have no default, so each entry needs a chatId and an expireDate.
     */
    @JsonClass(generateAdapter = true)
    data class NoChatTillDate(val chatId: ChatId, val expireDate: ZonedDateTime)

    @JsonClass(generateAdapter = true)
    data class Costs(
        val startMatch: Int = 5,
        val acceptMatch: Int = 5,
    )

    /**
     * publishedGroups defaults to 3 and openGroups to 10, taken from the companion constants.
     */
    @JsonClass(generateAdapter = true)
    data class Limits(
            val groupPrivate: Int?,
            val groupFriend: Int?,
            val groupBlacklist: Int?,
            val matches: Int?,
            val publishedGroups: Int? = PublishedGroupsDefault,
            val openGroups: Int? = OpenGroupsDefault,
    )

    /**
     * With defaults, the NPC start count is 3, both unlock counts are 5, and the starting tab
     * index is 0.
     */
    @JsonClass(generateAdapter = true)
    data class Onboarding(
        val preferredOnboardingPackageIds: Set<String>? = null,
        val exoticPackageIds: Set<String>? = null,
        val npcStartUntilMatchFinishedCount: Int = NpcStartUntilMatchFinishedCountDefault,
        val unlockPuzzlesAfterTotalMatchFinishedCount: Int = UnlockPuzzlesAfterTotalMatchFinishedCountDefault,
        val unlockNonNPCGamesAfterTotalMatchFinishedCount: Int = UnlockPuzzlesAfterTotalMatchFinishedCountDefault,
        val startingTabIndex: Int = 0,
    )

    /**
     * cooldownInterval is in seconds: the time a changed game bookmark stays locked.
     */
    @JsonClass(generateAdapter = true)
    data class GameBookmarks(
        val cooldownInterval: Int = 7 * 24 * 60 * 60,
    ) {
        // The default 7 * 24 * 60 * 60 = 604800 seconds becomes a seven-day Duration.
        val cooldownIntervalDuration: Duration get() = cooldownInterval.seconds
    }

    /**
     * By default no emojis are available, with maxLength 30 and timeoutInSeconds 10.
     */
    @JsonClass(generateAdapter = true)
    data class MatchEmojis(
        val availableEmojis: Collection<String> = listOf(),
        val maxLength: Int = 30,
        val timeoutInSeconds: Int = 10
    )

    @JsonClass(generateAdapter = true)
    data class SurveyTokens(
            val android: Android? = null,
    ) {

        @JsonClass(generateAdapter = true)
        data class Android(
            val eloPlusExpired: String? = null,
        )
    }

    /**
     * The const values are compile-time constants, so they can serve as constructor defaults
     * above.
     */
    companion object {
        const val OpenGroupsDefault = 10
        const val PublishedGroupsDefault = 3

        const val NpcStartUntilMatchFinishedCountDefault = 3
        const val UnlockPuzzlesAfterTotalMatchFinishedCountDefault = 5
    }
}
