/*
 * Declares the user-related part of the session protocol: command and event names, their payload
 * classes, and the Moshi setup that serializes them. The three maps tie each command or event name
 * string to a payload class and each sealed enum-like type to its JSON adapter. initMoshi runs the
 * shared default setup first, then registers a polymorphic factory for online-user selectors and
 * the enum adapters. The small builder functions at the end wrap these payloads into Command
 * objects for callers.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.business.user.ActivityLevel
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * A singleton, so the maps and constants below are built once and shared by every caller.
 */
object RemoteUserApi : RemoteSessionApi {
    /**
     * Maps each outgoing command name to its payload class. GetNPCs, UpdateUser,
     * UpdateUserSettings, DeleteUser and GetActiveMatchCount have no entry here; updateUser and
     * updateUserSettings send plain maps instead of a registered class.
     */
    override val commandDataMap: Map<String, Class<*>> = mapOf(
        GetUsers to GetUsersData::class.java,
        SearchUsers to SearchUsersData::class.java,
        GetOnlineUserIds to GetOnlineUserIdsData::class.java,
        SET_GAME_BOOKMARK to SetGameBookmarkData::class.java,
        BlockUser to BlockUserData::class.java,
        ReportUser to ReportUserData::class.java,
        SuspendUser to SuspendUserData::class.java,
        BuyDecorationAsset to BuyDecorationAssetData::class.java,
        SetProfileHeaderAsset to SetProfileHeaderAssetData::class.java,
        SetAvatarDecorationAsset to SetAvatarDecorationAssetData::class.java,
    )

    /**
     * Maps each incoming event name to the payload class it is read into. OnlineUserIdsAdded,
     * OnlineUserIdsRemoved and Event.OnlineUserIds.name all read into OnlineUserIdsData. The Event
     * entries use the enum constant's name, so Event.ActiveMatchCount keys the string
     * "ActiveMatchCount".
     */
    override val eventDataMap: Map<String, Class<*>> = mapOf(
        "Users" to UsersData::class.java,
        "UserUpdated" to UserUpdatedData::class.java,
        OnlineUserIdsAdded to OnlineUserIdsData::class.java,
        OnlineUserIdsRemoved to OnlineUserIdsData::class.java,
        Event.ActiveMatchCount.name to ActiveMatchCountData::class.java,
        Event.OnlineUserIds.name to OnlineUserIdsData::class.java,
        "NPCs" to NPCsData::class.java,
    )

    /**
     * Pairs each enum-like type with a SealedEnumClassAdapter. The trailing lambda gives the value
     * the adapter falls back on: null, a fixed default such as UserExperienceLevel.Default, or an
     * Unknown wrapping the lambda's argument.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> = mapOf(
        GameBookmarkType::class.java to SealedEnumClassAdapter(GameBookmarkType::class) { null },
        ActivityLevel::class.java to SealedEnumClassAdapter(ActivityLevel::class) { null },
        UserExperienceLevel::class.java to SealedEnumClassAdapter(UserExperienceLevel::class) { UserExperienceLevel.Default },
        Region::class.java to SealedEnumClassAdapter(Region::class) { Region.Unknown(it) },
        ChatPreference::class.java to SealedEnumClassAdapter(ChatPreference::class) { null },
        GameChallengePreference::class.java to SealedEnumClassAdapter(GameChallengePreference::class) { GameChallengePreference.Unknown(it) },
        UnlockedLane::class.java to SealedEnumClassAdapter(UnlockedLane::class) { UnlockedLane.Unknown(it) },
        UserStatus::class.java to SealedEnumClassAdapter(UserStatus::class) { UserStatus.Unknown(it) },
        UserRole::class.java to SealedEnumClassAdapter(UserRole::class) { UserRole.Unknown(it) },
        OnlineUserIdSelectorType::class.java to SealedEnumClassAdapter(OnlineUserIdSelectorType::class) { null },
    )

    /**
     * Receives the builder together with the command and event maps and adds this API's adapters
     * to it.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        // Runs first, so anything it registers sits ahead of the additions below. Moshi consults
        // factories in the order they were added, and the first one that returns an adapter for a
        // type wins.
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
        // The polymorphic factory reads and writes the "type" field to choose a concrete selector
        // class. Each label is the matching OnlineUserIdSelectorType name, so a
        // UserIdsOnlineUserIdSelector is tagged "type":"UserIds".
        builder
            .add(
                PolymorphicJsonAdapterFactory.Builder(OnlineUserIdSelector::class.java, "type")
                    .withSubtype(FriendsOnlineUserIdSelector::class.java, OnlineUserIdSelectorType.Friends.name)
                    .withSubtype(StrangersOnlineUserIdSelector::class.java, OnlineUserIdSelectorType.Strangers.name)
                    .withSubtype(UserIdsOnlineUserIdSelector::class.java, OnlineUserIdSelectorType.UserIds.name)
                    .build(),
            )
            .add(GameBookmarkType::class.java, SealedEnumClassAdapter(GameBookmarkType::class) { null })
            .add(UserExperienceLevel::class.java, SealedEnumClassAdapter(UserExperienceLevel::class) { UserExperienceLevel.Default })
            .add(Region::class.java, SealedEnumClassAdapter(Region::class) { null })
            .add(ActivityLevel::class.java, SealedEnumClassAdapter(ActivityLevel::class) { null })
            .add(ChatPreference::class.java, SealedEnumClassAdapter(ChatPreference::class) { null })
            .add(
                GameChallengePreference::class.java,
                SealedEnumClassAdapter(GameChallengePreference::class) { GameChallengePreference.Unknown(it) },
            )
            .add(UnlockedLane::class.java, SealedEnumClassAdapter(UnlockedLane::class) { null })
            .add(UserStatus::class.java, SealedEnumClassAdapter(UserStatus::class) { UserStatus.Unknown(it) })
            .add(UserRole::class.java, SealedEnumClassAdapter(UserRole::class) { UserRole.Unknown(it) })
    }

    /**
     * Command names sent as the command identifier; the builder functions below pass these strings
     * to Command.
     */
    const val GetUsers: String = "GetUsers"
    const val GetNPCs: String = "GetNPCs"
    const val SearchUsers: String = "SearchUsers"
    const val UpdateUser: String = "UpdateUser"
    const val UpdateUserSettings: String = "UpdateUserSettings"
    const val GetOnlineUserIds: String = "GetOnlineUserIds"
    const val GetActiveMatchCount: String = "GetActiveMatchCount"
    const val BlockUser: String = "BlockUser"
    const val DeleteUser: String = "DeleteUser"
    const val ReportUser: String = "ReportUser"
    const val SuspendUser: String = "SuspendUser"
    const val BuyDecorationAsset: String = "BuyDecorationAsset"
    const val SetProfileHeaderAsset: String = "SetProfileHeaderAsset"
    const val SetAvatarDecorationAsset: String = "SetAvatarDecorationAsset"

    /**
     * The enum constant names double as event name strings through .name in eventDataMap.
     */
    enum class Event {
        ActiveMatchCount,
        OnlineUserIds,
    }

    /**
     * Both names read into the same OnlineUserIdsData payload, a list of user ids.
     */
    const val OnlineUserIdsAdded: String = "OnlineUserIdsAdded"
    const val OnlineUserIdsRemoved: String = "OnlineUserIdsRemoved"

    /**
     * The constant name is in upper case, but the wire value is "SetGameBookmark".
     */
    const val SET_GAME_BOOKMARK: String = "SetGameBookmark"

    /**
     * String keys that can appear in the free-form maps passed to updateUser or
     * updateUserSettings, since those commands carry no typed payload class.
     */
    const val USER_STATUS_ATTR: String = "status"
    const val PREMIUM_ATTR: String = "premium"

    const val EMAIL_ADDRESS_ATTR: String = "emailAddress"
    const val FIRST_NAME_ATTR: String = "firstName"
    const val LOCALE_ATTR: String = "locale"
    const val TITLE_ID_ATTR: String = "titleId"

    const val ABOUT_ME_ATTR: String = "aboutMe"
    const val CHAT_PREFERENCE_ATTR = "chatPreference"
    const val AVATAR_URL_ATTR: String = "avatarURL"
    const val GAME_CHALLENGE_PREFERENCE_ATTR: String = "gameChallengePreference"
    const val GAME_BOOKMARKS_ATTR: String = "gameBookmarks"

    const val PASSWORD_ATTR: String = "password"

    @JsonClass(generateAdapter = true)
    data class GetUsersData(val userIds: Collection<String>) : CommandData

    @JsonClass(generateAdapter = true)
    data class SearchUsersData(val name: String, val limit: Int?) : CommandData

    /**
     * index and the two nullable fields are sent together; packageId and type may be absent.
     */
    @JsonClass(generateAdapter = true)
    data class SetGameBookmarkData(
        val index: Int,
        val packageId: String?,
        val type: GameBookmarkType?,
    ) : CommandData

    @JsonClass(generateAdapter = true)
    data class MigrateElo1UserData(val nickname: String, val password: String)

    @JsonClass(generateAdapter = true)
    data class BlockUserData(val userId: String)

    @JsonClass(generateAdapter = true)
    data class ReportUserData(val userId: String, val reason: String, val description: String? = null)

    @JsonClass(generateAdapter = true)
    data class SuspendUserData(val userId: String, val reason: String, val description: String? = null)

    /**
     * Values in assets are nullable Longs, keyed by string.
     */
    @JsonClass(generateAdapter = true)
    data class BuyDecorationAssetData(val decorationAssetId: String, val assets: Map<String, Long?>)

    /**
     * decorationAssetId is nullable and the class also implements SerializeNulls.
     */
    @JsonClass(generateAdapter = true)
    data class SetProfileHeaderAssetData(val decorationAssetId: String?) : SerializeNulls

    @JsonClass(generateAdapter = true)
    data class SetAvatarDecorationAssetData(val decorationAssetId: String?) : SerializeNulls

    @JsonClass(generateAdapter = true)
    data class ActiveMatchCountData(val activeMatchCount: Map<String, Int>) : EventData

    /**
     * Common supertype for the selector payloads; the polymorphic factory in initMoshi resolves it
     * to a concrete class.
     */
    sealed interface OnlineUserIdSelector {
        val type: OnlineUserIdSelectorType
    }

    /**
     * An enum-like sealed class; each object carries its wire name, which the polymorphic labels
     * reuse.
     */
    sealed class OnlineUserIdSelectorType(override val name: String) : EnumClass {
        object Friends : OnlineUserIdSelectorType("Friends")
        object Strangers : OnlineUserIdSelectorType("Strangers")
        object UserIds : OnlineUserIdSelectorType("UserIds")
    }

    @JsonClass(generateAdapter = true)
    data class FriendsOnlineUserIdSelector(
        override val type: OnlineUserIdSelectorType = OnlineUserIdSelectorType.Friends,
    ) : OnlineUserIdSelector

    @JsonClass(generateAdapter = true)
    data class StrangersOnlineUserIdSelector(
        override val type: OnlineUserIdSelectorType = OnlineUserIdSelectorType.Strangers,
    ) : OnlineUserIdSelector

    /**
     * type defaults to UserIds, which keeps the serialized field equal to the label registered for
     * this class; userIds has no default and must be supplied.
     */
    @JsonClass(generateAdapter = true)
    data class UserIdsOnlineUserIdSelector(
        override val type: OnlineUserIdSelectorType = OnlineUserIdSelectorType.UserIds,
        val userIds: Collection<String>,
    ) : OnlineUserIdSelector

    /**
     * Holds a collection of selectors, so a single request could combine several of them.
     */
    @JsonClass(generateAdapter = true)
    data class GetOnlineUserIdsData(val selectors: Collection<OnlineUserIdSelector>) : CommandData

    @JsonClass(generateAdapter = true)
    data class OnlineUserIdsData(val userIds: List<String>) : EventData

    @JsonClass(generateAdapter = true)
    data class UsersData(val users: List<User>) : EventData

    @JsonClass(generateAdapter = true)
    data class NPCsData(val npcs: List<NPC>)

    @JsonClass(generateAdapter = true)
    data class UserUpdatedData(val user: User) : EventData

    /**
     * Builds a GetUsers command whose data holds the requested ids.
     */
    fun getUsers(userIds: Collection<String>) = Command(GetUsers, data = GetUsersData(userIds))

    /**
     * Sends no data, which is consistent with GetNPCs having no entry in commandDataMap.
     */
    fun getNPCs() = Command(GetNPCs)

    fun searchUsers(name: String, limit: Int?) = Command(SearchUsers, data = SearchUsersData(name, limit))

    /**
     * Passes the map through unchanged as the command data, so the caller chooses the keys (for
     * example the *_ATTR constants) and the values.
     */
    fun updateUser(updateUserData: Map<String, Any?>) = Command(UpdateUser, data = updateUserData)

    fun updateUserSettings(data: Map<String, Any?>) = Command(UpdateUserSettings, data = data)

    /**
     * Always sends exactly one selector. If userIds is null, it sends FriendsOnlineUserIdSelector.
     * Otherwise it sends a UserIds selector, even for an empty collection: ["a","b"] becomes one
     * selector with type UserIds and those two ids, and an empty list yields a UserIds selector
     * with no ids rather than the friends selector.
     */
    fun getOnlineUserIds(userIds: Collection<String>?) = Command(
        GetOnlineUserIds,
        data = GetOnlineUserIdsData(
            listOf(
                userIds?.let { UserIdsOnlineUserIdSelector(userIds = userIds) }
                    ?: FriendsOnlineUserIdSelector()
            )
        )
    )

    /**
     * Sends no data; the reply arrives as the ActiveMatchCount event, read into
     * ActiveMatchCountData.
     */
    fun getActiveMatchCount() = Command(GetActiveMatchCount)
}
