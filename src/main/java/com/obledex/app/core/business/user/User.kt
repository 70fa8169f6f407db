/*
 * Models an app user as an immutable record whose JSON adapter Moshi generates, with defaults for
 * every field except nickname. Derived properties and the extension functions below compute
 * display name, title, bookmark limits and status flags from the stored fields. Time-based checks
 * read EloClock by default but accept an explicit now, so they can be evaluated at a fixed
 * instant. Settings holds the unlocked lanes that raise the bookmark limits.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.utils.EloClock
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime
import java.util.Date
import java.util.Locale
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * A user in the app
 * @param userId The unique user ID
 * @param nickname The nickname / username
 * @param firstName First name
 * @param premium  Whether the user is in premium mode
 * @param lastLoginDate The last login date
 * @param languages Languages spoken by this user
 */
@JsonClass(generateAdapter = true)
data class User(
    val userId: String = "",
    val nickname: String,
    val firstName: String? = null,
    val avatarURL: String? = null,
    val lastLoginDate: Date? = null,
    val lastActivityDate: Date? = null,
    val premium: Boolean = false,
    val locale: String? = null,
    val region: Region? = null,
    val languages: List<String> = emptyList(),
    val sourceId: String? = null,
    val creationDate: Date? = null,
    val elo1MigrationDate: Date? = null,
    val aboutMe: String? = null,
    val gameBookmarks: List<GameBookmark>? = null,
    val settings: Settings? = null,
    val experienceLevel: UserExperienceLevel? = null,
    val activityLevel: ActivityLevel? = null,
    val status: UserStatus? = null,
    val role: UserRole? = null,
    val chatPreference: ChatPreference = ChatPreference.Default,
    val invitedBy: String? = null,
    val invitedUserIds: List<String>? = null,
    val deletionDate: Date? = null,
    val noPublicChatTillDate: ZonedDateTime? = null,
    val gameChallengePreference: GameChallengePreference = GameChallengePreference.Default,
    val suspendedTillDate: Date? = null,
    val client: String? = null,
    val dailyStreak: RemoteDailyStreak? = null,
    val noLobbyChatTillDate: ZonedDateTime? = null,
    val decorationAssets: List<String>? = null,
    val profileHeaderAsset: String? = null,
    val avatarDecorationAsset: String? = null,
    val dataTransferOption: String? = null,
    val subscriptionType: String? = null,
    val eulaVersion: String? = null,
) {

    // Falls back to nickname only when firstName is null; an empty firstName is still used.
    val username: String
        get() = firstName ?: nickname

    // Whitespace-only text becomes null, so callers need just a null check.
    val normalizedAboutMe: String?
        get() = aboutMe?.trim()?.takeIf { it.isNotBlank() }

    // Vacation status wins over premium; premium gives EloSupport for subscriptionType
    // "PremiumSupport" and EloPlus for any other type; otherwise null.
    val title: UserTitle?
        get() {
            if (status == UserStatus.Vacation) return UserTitle.Vacation
            return if (premium) {
                if (subscriptionType == "PremiumSupport") UserTitle.EloSupport else UserTitle.EloPlus
            } else {
                null
            }
        }

    // The base is 3, or 5 for premium, plus one when the InvitationBonus lane is unlocked; for
    // example, premium with the bonus gives 6. Null settings or lanes count as no bonus.
    val maxBookmarkCount: Int get() {
        val canHaveInvitationBonus = settings?.unlockedLanes?.contains(UnlockedLane.InvitationBonus) == true
        return (if (premium) ELO_PLUS_BOOKMARK_COUNT else BASIC_BOOKMARK_COUNT) +
                if (canHaveInvitationBonus) 1 else 0
    }

    // The premium limit, 5 or 6, applies whatever the current premium flag is.
    val eloPlusBookmarkCount: Int get() {
        val canHaveInvitationBonus = settings?.unlockedLanes?.contains(UnlockedLane.InvitationBonus) == true
        return ELO_PLUS_BOOKMARK_COUNT + if (canHaveInvitationBonus) 1 else 0
    }

    // Without listed languages, the device locale's language is used.
    val defaultLanguage: String
        get() = languages.firstOrNull() ?: Locale.getDefault().language

    // The end instant itself still counts as suspended; a null date never does.
    fun isSuspended(now: Long = EloClock.currentTimeMillis()): Boolean =
        suspendedTillDate != null && now <= suspendedTillDate.time

    companion object {

        const val BASIC_BOOKMARK_COUNT = 3
        const val ELO_PLUS_BOOKMARK_COUNT = 5
        const val InitialTicketCount = 5

        const val ELO_PLUS_TITLE_ID = "elo_subscription"
        const val ELO_VACATION_TITLE_ID = "elo_vacation"

        /**
         * Setting deletionDate makes isDeleted true; Date() reads the system clock, not EloClock.
         */
        fun deleted(userId: String): User {
            return User(
                userId = userId,
                nickname = "",
                deletionDate = Date()
            )
        }
    }

    @JsonClass(generateAdapter = true)
    data class Settings(
        val unlockedLanes: Set<UnlockedLane>? = null,
        val welcomeOfferValidTillDate: ZonedDateTime? = null,
        val offers: UserOffers? = null
    )

    // Only the id and nickname are printed, so other fields stay out of logs.
    override fun toString(): String {
        return "{userId=$userId,nickname=$nickname}"
    }
}

typealias UserId = String

/**
 * A null role is not team.
 */
val UserRole?.isTeam get() = this is UserRole.TeamMember || this is UserRole.TeamMemberHidden

val User.isDeleted get() = deletionDate != null || status is UserStatus.Deleted

/**
 * Each time is truncated to whole hours before subtracting, so creation at 10:59 and now at 22:00
 * gives 22 − 10 = 12, not new, although only 11h01m passed. A null creationDate counts as epoch
 * zero.
 */
fun User.isNew(now: Duration = EloClock.currentTimeMillis().milliseconds) =
    now.inWholeHours - ((creationDate?.time ?: 0L).milliseconds.inWholeHours) < 12L

val User.bookmarkedGameIds: Set<String> get() = gameBookmarks?.map { it.packageId }?.toSet() ?: setOf()

/**
 * Null when creationDate is missing or lies after now.
 */
fun User.age(now: Long = EloClock.currentTimeMillis()): Duration? =
    if (creationDate != null) (now - creationDate!!.time).milliseconds.takeIf { it.inWholeMilliseconds >= 0 } else null

val User.isRookie get() = experienceLevel == UserExperienceLevel.Rookie
val User.isNewbie get() = experienceLevel == UserExperienceLevel.Newbie

fun User.isGameBookmarked(gameId: String) =
    gameBookmarks?.any { it.packageId == gameId } == true

fun User.isLaneUnlocked(lane: UnlockedLane) = settings?.unlockedLanes?.contains(lane) == true

/**
 * A null bookmark list counts as zero entries.
 */
val User.allBookmarksOccupied: Boolean get() =
    (gameBookmarks?.size ?: 0) >= maxBookmarkCount
