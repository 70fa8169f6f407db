/*
 * Converts User objects to and from JSON objects with Moshi. fromJson matches each key to its
 * position in options and hands the value to a per-type delegate adapter fetched once from Moshi
 * when this adapter is built. It records in two bitmasks which properties that have defaults were
 * read. When all of them were read, it calls the User constructor directly. Otherwise it looks up
 * the constructor that takes the masks, caches it in constructorRef and invokes it, so that unread
 * parameters get their Kotlin default values. toJson writes all 36 properties back under the same
 * names and in the same order.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date
import org.threeten.bp.ZonedDateTime

/**
 * Holds one delegate adapter per distinct property type, taken from the given Moshi instance. The
 * instance is immutable after construction apart from the constructorRef cache, so one adapter can
 * serve repeated fromJson and toJson calls.
 */
internal class UserJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<User>() {
  /**
   * The position of each name here is the number that selectName returns and that the when
   * branches in fromJson switch on. For example, "languages" is at index 9, and "eulaVersion" is
   * at index 35. Inserting or reordering a name shifts every later index, so the branches, the
   * mask bits and the constructor argument order must change with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "nickname", "firstName",
      "avatarURL", "lastLoginDate", "lastActivityDate", "premium", "locale", "region", "languages",
      "sourceId", "creationDate", "elo1MigrationDate", "aboutMe", "gameBookmarks", "settings",
      "experienceLevel", "activityLevel", "status", "role", "chatPreference", "invitedBy",
      "invitedUserIds", "deletionDate", "noPublicChatTillDate", "gameChallengePreference",
      "suspendedTillDate", "client", "dailyStreak", "noLobbyChatTillDate", "decorationAssets",
      "profileHeaderAsset", "avatarDecorationAsset", "dataTransferOption", "subscriptionType",
      "eulaVersion")

  /**
   * Used only for userId and nickname, whose null results fromJson rejects with unexpectedNull.
   * The last argument only names a property for Moshi's error messages; the adapter is not tied to
   * that property and also serves nickname.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "firstName")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "lastLoginDate")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "premium")

  private val nullableRegionAdapter: JsonAdapter<Region?> = moshi.adapter(Region::class.java,
      emptySet(), "region")

  /**
   * listOfStringAdapter and nullableListOfStringAdapter are requested for the same List<String>
   * type. They differ only in how their callers treat a null result: languages must be non-null,
   * while invitedUserIds and decorationAssets may be null.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "languages")

  private val nullableListOfGameBookmarkAdapter: JsonAdapter<List<GameBookmark>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GameBookmark::class.java),
      emptySet(), "gameBookmarks")

  private val nullableSettingsAdapter: JsonAdapter<User.Settings?> =
      moshi.adapter(User.Settings::class.java, emptySet(), "settings")

  private val nullableUserExperienceLevelAdapter: JsonAdapter<UserExperienceLevel?> =
      moshi.adapter(UserExperienceLevel::class.java, emptySet(), "experienceLevel")

  private val nullableActivityLevelAdapter: JsonAdapter<ActivityLevel?> =
      moshi.adapter(ActivityLevel::class.java, emptySet(), "activityLevel")

  private val nullableUserStatusAdapter: JsonAdapter<UserStatus?> =
      moshi.adapter(UserStatus::class.java, emptySet(), "status")

  private val nullableUserRoleAdapter: JsonAdapter<UserRole?> =
      moshi.adapter(UserRole::class.java, emptySet(), "role")

  private val chatPreferenceAdapter: JsonAdapter<ChatPreference> =
      moshi.adapter(ChatPreference::class.java, emptySet(), "chatPreference")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "invitedUserIds")

  private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "noPublicChatTillDate")

  private val gameChallengePreferenceAdapter: JsonAdapter<GameChallengePreference> =
      moshi.adapter(GameChallengePreference::class.java, emptySet(), "gameChallengePreference")

  private val nullableRemoteDailyStreakAdapter: JsonAdapter<RemoteDailyStreak?> =
      moshi.adapter(RemoteDailyStreak::class.java, emptySet(), "dailyStreak")

  /**
   * Caches the reflective constructor used when some defaultable property is missing. It is
   * volatile, so a constructor stored by one thread is visible to the others. If two threads miss
   * the cache at once, each performs the lookup and stores its result.
   */
  @Volatile
  private var constructorRef: Constructor<User>? = null

  /**
   * The capacity of 26 equals the length of the text built here, "GeneratedJsonAdapter(User)".
   */
  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("User").append(')') }

  /**
   * Reads exactly one JSON object. A JSON null or a non-object token makes beginObject throw,
   * because this method never returns null. The missing-nickname check runs in both construction
   * paths, so a missing nickname always ends in missingProperty, while an explicit null ends in
   * unexpectedNull.
   */
  override fun fromJson(reader: JsonReader): User {
    // All bits start set, meaning "not read". Bits 0 to 31 of mask0 belong to options indexes 0 to
    // 31, and bits 0 to 3 of mask1 belong to indexes 32 to 35. Nickname, at bit 1, never clears
    // its bit.
    var mask0 = -1
    var mask1 = -1
    var userId: String? = null
    var nickname: String? = null
    var firstName: String? = null
    var avatarURL: String? = null
    var lastLoginDate: Date? = null
    var lastActivityDate: Date? = null
    // Starts as false rather than null because premium is a primitive boolean parameter of the
    // reflective constructor. Passing null there from newInstance would fail even though the set
    // mask bit tells User to use its default.
    var premium: Boolean? = false
    var locale: String? = null
    var region: Region? = null
    var languages: List<String>? = null
    var sourceId: String? = null
    var creationDate: Date? = null
    var elo1MigrationDate: Date? = null
    var aboutMe: String? = null
    var gameBookmarks: List<GameBookmark>? = null
    var settings: User.Settings? = null
    var experienceLevel: UserExperienceLevel? = null
    var activityLevel: ActivityLevel? = null
    var status: UserStatus? = null
    var role: UserRole? = null
    var chatPreference: ChatPreference? = null
    var invitedBy: String? = null
    var invitedUserIds: List<String>? = null
    var deletionDate: Date? = null
    var noPublicChatTillDate: ZonedDateTime? = null
    var gameChallengePreference: GameChallengePreference? = null
    var suspendedTillDate: Date? = null
    var client: String? = null
    var dailyStreak: RemoteDailyStreak? = null
    var noLobbyChatTillDate: ZonedDateTime? = null
    var decorationAssets: List<String>? = null
    var profileHeaderAsset: String? = null
    var avatarDecorationAsset: String? = null
    var dataTransferOption: String? = null
    var subscriptionType: String? = null
    var eulaVersion: String? = null
    // Duplicate keys are not rejected. A later occurrence overwrites the earlier value, and its
    // mask bit is simply cleared again.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // userId
          userId = stringAdapter.fromJson(reader)
          // Rejects an explicit JSON null for a non-null property. It throws unexpectedNull and
          // does not fall back to a default, because the mask bit is cleared only after this check
          // passes.
          if (userId == null) {
            throw Util.unexpectedNull("userId", "userId", reader)
          }
          // Clears bit 0. Each later branch clears the bit of its own index with the matching
          // inverted mask. For example, index 9 uses 0xfffffdff, which is the complement of 1
          // shifted left by 9.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // nickname
          nickname = stringAdapter.fromJson(reader)
          // Unlike the other non-null properties, nickname clears no mask bit, so its presence is
          // tracked only by the variable being non-null.
          if (nickname == null) {
            throw Util.unexpectedNull("nickname", "nickname", reader)
          }
        }
        2 -> {
          // firstName
          firstName = nullableStringAdapter.fromJson(reader)
          // The nullable properties accept a JSON null as a real value. The bit is cleared anyway,
          // so an explicit null overrides the constructor default instead of triggering it.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // avatarURL
          avatarURL = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // lastLoginDate
          lastLoginDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // lastActivityDate
          lastActivityDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // premium
          premium = booleanAdapter.fromJson(reader)
          // Premium may be false when it was never read, so this check is what separates an
          // explicit JSON null from absence. Absence is left to the mask bit.
          if (premium == null) {
            throw Util.unexpectedNull("premium", "premium", reader)
          }
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // locale
          locale = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // region
          region = nullableRegionAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // languages
          languages = listOfStringAdapter.fromJson(reader)
          if (languages == null) {
            throw Util.unexpectedNull("languages", "languages", reader)
          }
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          // sourceId
          sourceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          // creationDate
          creationDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // elo1MigrationDate
          elo1MigrationDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          // aboutMe
          aboutMe = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          // gameBookmarks
          gameBookmarks = nullableListOfGameBookmarkAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          // settings
          settings = nullableSettingsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          // experienceLevel
          experienceLevel = nullableUserExperienceLevelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          // activityLevel
          activityLevel = nullableActivityLevelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          // status
          status = nullableUserStatusAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          // role
          role = nullableUserRoleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          // chatPreference
          chatPreference = chatPreferenceAdapter.fromJson(reader)
          if (chatPreference == null) {
            throw Util.unexpectedNull("chatPreference", "chatPreference", reader)
          }
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          // invitedBy
          invitedBy = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          // invitedUserIds
          invitedUserIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          // deletionDate
          deletionDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          // noPublicChatTillDate
          noPublicChatTillDate = nullableZonedDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          // gameChallengePreference
          gameChallengePreference = gameChallengePreferenceAdapter.fromJson(reader)
          if (gameChallengePreference == null) {
            throw Util.unexpectedNull("gameChallengePreference", "gameChallengePreference",
                reader)
          }
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          // suspendedTillDate
          suspendedTillDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          // client
          client = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          // dailyStreak
          dailyStreak = nullableRemoteDailyStreakAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          // noLobbyChatTillDate
          noLobbyChatTillDate = nullableZonedDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          // decorationAssets
          decorationAssets = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        31 -> {
          // profileHeaderAsset
          profileHeaderAsset = nullableStringAdapter.fromJson(reader)
          // Index 31 is the last bit of mask0, whose mask is 0x7fffffff. From index 32 onward, the
          // bits move to mask1 and restart at bit 0, so avatarDecorationAsset clears mask1 bit 0.
          mask0 = mask0 and 0x7fffffff.toInt()
        }
        32 -> {
          // avatarDecorationAsset
          avatarDecorationAsset = nullableStringAdapter.fromJson(reader)
          // Index 32 maps to mask1 bit 0, because 32 - 32 = 0. Likewise, index 35 clears bit 3
          // with 0xfffffff7.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          // dataTransferOption
          dataTransferOption = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          // subscriptionType
          subscriptionType = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          // eulaVersion
          eulaVersion = nullableStringAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, so the reader is positioned after this object when fromJson
    // returns.
    reader.endObject()
    // Every property with a default was present (nickname has none, so its bit stays set)
    if (mask0 == 0x00000002 && mask1 == 0xfffffff0.toInt()) {
      // This path is taken only when every bit except nickname's bit 1 is cleared in mask0, and
      // bits 0 to 3 are cleared in mask1. The non-null assertions therefore hold, because each of
      // those values was read and checked against null.
      return User(
        userId = userId!!,
        nickname = nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        firstName = firstName,
        avatarURL = avatarURL,
        lastLoginDate = lastLoginDate,
        lastActivityDate = lastActivityDate,
        premium = premium!!,
        locale = locale,
        region = region,
        languages = languages!!,
        sourceId = sourceId,
        creationDate = creationDate,
        elo1MigrationDate = elo1MigrationDate,
        aboutMe = aboutMe,
        gameBookmarks = gameBookmarks,
        settings = settings,
        experienceLevel = experienceLevel,
        activityLevel = activityLevel,
        status = status,
        role = role,
        chatPreference = chatPreference!!,
        invitedBy = invitedBy,
        invitedUserIds = invitedUserIds,
        deletionDate = deletionDate,
        noPublicChatTillDate = noPublicChatTillDate,
        gameChallengePreference = gameChallengePreference!!,
        suspendedTillDate = suspendedTillDate,
        client = client,
        dailyStreak = dailyStreak,
        noLobbyChatTillDate = noLobbyChatTillDate,
        decorationAssets = decorationAssets,
        profileHeaderAsset = profileHeaderAsset,
        avatarDecorationAsset = avatarDecorationAsset,
        dataTransferOption = dataTransferOption,
        subscriptionType = subscriptionType,
        eulaVersion = eulaVersion
      )
    }
    // The parameter list mirrors User's primary constructor in order. It then adds two Int masks
    // and the marker type that identify the Kotlin default-arguments constructor. Any change to
    // User's parameters must be repeated here, in options and in the newInstance arguments. A
    // mismatch makes getDeclaredConstructor throw NoSuchMethodException.
    val localConstructor: Constructor<User> = this.constructorRef ?:
        User::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Date::class.java, Date::class.java,
        Boolean::class.javaPrimitiveType, String::class.java, Region::class.java,
        List::class.java, String::class.java, Date::class.java, Date::class.java, String::class.java,
        List::class.java, User.Settings::class.java, UserExperienceLevel::class.java,
        ActivityLevel::class.java, UserStatus::class.java, UserRole::class.java,
        ChatPreference::class.java, String::class.java, List::class.java, Date::class.java,
        ZonedDateTime::class.java, GameChallengePreference::class.java, Date::class.java,
        String::class.java, RemoteDailyStreak::class.java, ZonedDateTime::class.java,
        List::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Integer.TYPE,
        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The masks tell User which parameters to replace with defaults. For example, an object
    // holding only userId and nickname leaves mask0 = 0xfffffffe and mask1 = -1. Every parameter
    // except userId then takes its default, and the nulls passed for them are ignored. The
    // trailing null fills the marker parameter.
    return localConstructor.newInstance(
        userId,
        nickname ?: throw Util.missingProperty("nickname", "nickname", reader),
        firstName,
        avatarURL,
        lastLoginDate,
        lastActivityDate,
        premium,
        locale,
        region,
        languages,
        sourceId,
        creationDate,
        elo1MigrationDate,
        aboutMe,
        gameBookmarks,
        settings,
        experienceLevel,
        activityLevel,
        status,
        role,
        chatPreference,
        invitedBy,
        invitedUserIds,
        deletionDate,
        noPublicChatTillDate,
        gameChallengePreference,
        suspendedTillDate,
        client,
        dailyStreak,
        noLobbyChatTillDate,
        decorationAssets,
        profileHeaderAsset,
        avatarDecorationAsset,
        dataTransferOption,
        subscriptionType,
        eulaVersion,
        mask0,
        mask1,
        null
    )
  }

  /**
   * Writes every property, with no skipping of nulls at this level. Null values go to the nullable
   * delegates, and whether the resulting name/null pairs appear in the output depends on the
   * writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: User?) {
    // A null User is rejected here instead of being written as JSON null. Callers that need null
    // output must wrap this adapter with nullSafe, as the message says.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Property names are written with the same strings as options, so output from toJson can be
    // read back by fromJson with every mask bit cleared. That round trip takes the direct
    // constructor path.
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("nickname")
    stringAdapter.toJson(writer, value_.nickname)
    writer.name("firstName")
    nullableStringAdapter.toJson(writer, value_.firstName)
    writer.name("avatarURL")
    nullableStringAdapter.toJson(writer, value_.avatarURL)
    writer.name("lastLoginDate")
    nullableDateAdapter.toJson(writer, value_.lastLoginDate)
    writer.name("lastActivityDate")
    nullableDateAdapter.toJson(writer, value_.lastActivityDate)
    writer.name("premium")
    booleanAdapter.toJson(writer, value_.premium)
    writer.name("locale")
    nullableStringAdapter.toJson(writer, value_.locale)
    writer.name("region")
    nullableRegionAdapter.toJson(writer, value_.region)
    writer.name("languages")
    listOfStringAdapter.toJson(writer, value_.languages)
    writer.name("sourceId")
    nullableStringAdapter.toJson(writer, value_.sourceId)
    writer.name("creationDate")
    nullableDateAdapter.toJson(writer, value_.creationDate)
    writer.name("elo1MigrationDate")
    nullableDateAdapter.toJson(writer, value_.elo1MigrationDate)
    writer.name("aboutMe")
    nullableStringAdapter.toJson(writer, value_.aboutMe)
    writer.name("gameBookmarks")
    nullableListOfGameBookmarkAdapter.toJson(writer, value_.gameBookmarks)
    writer.name("settings")
    nullableSettingsAdapter.toJson(writer, value_.settings)
    writer.name("experienceLevel")
    nullableUserExperienceLevelAdapter.toJson(writer, value_.experienceLevel)
    writer.name("activityLevel")
    nullableActivityLevelAdapter.toJson(writer, value_.activityLevel)
    writer.name("status")
    nullableUserStatusAdapter.toJson(writer, value_.status)
    writer.name("role")
    nullableUserRoleAdapter.toJson(writer, value_.role)
    writer.name("chatPreference")
    chatPreferenceAdapter.toJson(writer, value_.chatPreference)
    writer.name("invitedBy")
    nullableStringAdapter.toJson(writer, value_.invitedBy)
    writer.name("invitedUserIds")
    nullableListOfStringAdapter.toJson(writer, value_.invitedUserIds)
    writer.name("deletionDate")
    nullableDateAdapter.toJson(writer, value_.deletionDate)
    writer.name("noPublicChatTillDate")
    nullableZonedDateTimeAdapter.toJson(writer, value_.noPublicChatTillDate)
    writer.name("gameChallengePreference")
    gameChallengePreferenceAdapter.toJson(writer, value_.gameChallengePreference)
    writer.name("suspendedTillDate")
    nullableDateAdapter.toJson(writer, value_.suspendedTillDate)
    writer.name("client")
    nullableStringAdapter.toJson(writer, value_.client)
    writer.name("dailyStreak")
    nullableRemoteDailyStreakAdapter.toJson(writer, value_.dailyStreak)
    writer.name("noLobbyChatTillDate")
    nullableZonedDateTimeAdapter.toJson(writer, value_.noLobbyChatTillDate)
    writer.name("decorationAssets")
    nullableListOfStringAdapter.toJson(writer, value_.decorationAssets)
    writer.name("profileHeaderAsset")
    nullableStringAdapter.toJson(writer, value_.profileHeaderAsset)
    writer.name("avatarDecorationAsset")
    nullableStringAdapter.toJson(writer, value_.avatarDecorationAsset)
    writer.name("dataTransferOption")
    nullableStringAdapter.toJson(writer, value_.dataTransferOption)
    writer.name("subscriptionType")
    nullableStringAdapter.toJson(writer, value_.subscriptionType)
    writer.name("eulaVersion")
    nullableStringAdapter.toJson(writer, value_.eulaVersion)
    writer.endObject()
  }
}
