/*
 * Exposes a SharedPreferences store as typed app settings and reports changes on a flow. Setters
 * write through preferences.edit(), and many of them then emit an Event so observers can react
 * without polling. Premium, theme and the two web view options are read once at construction into
 * atomics, and reads come from those copies. The user id is mirrored into a StateFlow. Credentials
 * are kept only as a salt and hash made by PasswordHash through an Android Base64 adapter. Generic
 * get/put helpers reach any key, but putBoolean is the only one of them that emits an event.
 */
package com.obledex.app.core

import android.content.SharedPreferences
import android.util.Base64
import androidx.core.math.MathUtils
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.eloLogger
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.core.utils.PasswordHash
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

class Settings(val preferences: SharedPreferences) {

    /**
     * Emitted after the matching preference has been written, so a listener that reads the
     * settings back sees the new value; SettingChanged carries the raw key and value for settings
     * without their own event type.
     */
    sealed class Event {
        data class VolumeChanged(
            val musicVolume: Float,
            val effectVolume: Float
        ) : Event()

        data class MaxAudioStreamsChanged(
            val maxAudioStreams: Int
        ) : Event()

        data object IgnorePreviewDatesChanged : Event()

        data object CredentialsChanged : Event()

        data class SessionIdChanged(
            val sessionId: String?
        ) : Event()

        data class InAppNotificationsChanged(
            val priority: InAppNotifications
        ) : Event()

        data class OnlineUsersOptionChanged(
            val option: OnlineUsersOption
        ) : Event()

        data class SettingChanged(
            val name: String,
            val value: Any?
        ) : Event()
    }

    private val logger by eloLogger()

    /**
     * Seeded from the stored "uid" at construction and later changed only by the credential update
     * methods, which also write "uid".
     */
    private val _userId = MutableStateFlow(preferences.getString("uid", null))
    /**
     * Cached copies such as this one change only through their own setter; writing the same key
     * through putBoolean or putInt updates the store but not the cached value.
     */
    private val _premium = AtomicBoolean(preferences.getBoolean("premium", false))
    private val _oneWebViewOnly = AtomicBoolean(preferences.getBoolean(ONE_WEB_VIEW_ONLY, false))
    private val _webViewInitializationDelay = AtomicInteger(
        preferences.getInt(
            WebViewInitializationDelay,
            500
        )
    )
    private val _theme = AtomicReference(preferences.getString("theme", "auto") ?: "auto")

    /**
     * Encodes and decodes with the same DEFAULT flags, so strings this adapter produces for
     * PasswordHash decode back to the same bytes.
     */
    private val base64 = object : PasswordHash.Base64 {
        override fun encode(value: ByteArray): String =
            Base64.encodeToString(value, Base64.DEFAULT)

        override fun decode(value: String): ByteArray =
            Base64.decode(value, Base64.DEFAULT)
    }

    private val passwordHash = PasswordHash(base64)

    private val _events = EventChannel<Event>()
    /**
     * Read-only view of the channel; every tryEmit below ignores its result, so a failed emit is
     * dropped without a retry.
     */
    val events: Flow<Event> = _events.asSharedFlow()
    val userIdFlow: StateFlow<String?> = _userId

    var theme: String
        get() = _theme.get()
        set(value) {
            _theme.set(value)
            with(preferences.edit().putString("theme", value)) {
                commit()
                apply()
            }
        }

    val userId: String? get() = _userId.value
    val isPremium: Boolean get() = _premium.get()

    /**
     * Anything other than the exact Facebook name, including a missing key, reads as Password.
     */
    val authenticationType: RegistrationType
        get() {
            val value = preferences.getString(AUTHENTICATION_TYPE, null)
            return if (value == RegistrationType.Facebook.name) RegistrationType.Facebook else RegistrationType.Password
        }

    /**
     * Yields null when either the salt or the hash is missing, or when decryption throws; the
     * error is logged rather than passed on.
     */
    val password: String?
        get() {
            val salt = preferences.getString("salt", null)
            val hash = preferences.getString("hash", null)

            if (salt != null && hash != null) {
                try {
                    return passwordHash.decryptPassword(salt, hash)
                } catch (e: Throwable) {
                    logger.error("unable to decrypt password", e)
                }
            }

            return null
        }

    /**
     * The setter returns early when the value equals the stored one, so repeating a value writes
     * nothing and emits no SessionIdChanged; passing null through putString removes the key.
     */
    var sessionId: String?
        get() = preferences.getString("session_id", null)
        set(value) {
            if (value == preferences.getString("session_id", null)) {
                return
            }
            preferences.edit().putString("session_id", value).apply()
            _events.tryEmit(Event.SessionIdChanged(value))
        }

    var cameraPicturePath: String?
        get() = preferences.getString("camera_picture_path", null)
        set(value) {
            preferences.edit().putString("camera_picture_path", value).apply()
        }

    var firebaseMessagingToken: String?
        get() = preferences.getString("firebase_messaging_token", null)
        set(value) {
            preferences.edit().putString("firebase_messaging_token", value).apply()
        }

    /**
     * Emits IgnorePreviewDatesChanged on every assignment, even when the value is unchanged.
     */
    var ignorePreviewDates: Boolean
        get() = preferences.getBoolean("ignore_preview_dates", false)
        set(value) {
            preferences.edit().putBoolean("ignore_preview_dates", value).apply()
            _events.tryEmit(Event.IgnorePreviewDatesChanged)
        }

    /**
     * Writes the store before the atomic, and emits no event.
     */
    var oneWebViewOnly: Boolean
        get() = _oneWebViewOnly.get()
        set(value) {
            preferences.edit().putBoolean(ONE_WEB_VIEW_ONLY, value).apply()
            _oneWebViewOnly.set(value)
        }

    /**
     * Emits SettingChanged keyed by WebViewInitializationDelay with the new value; 500 is the
     * default when nothing is stored.
     */
    var webViewInitializationDelay: Int
        get() = _webViewInitializationDelay.get()
        set(value) {
            preferences.edit().putInt(WebViewInitializationDelay, value).apply()
            _webViewInitializationDelay.set(value)
            _events.tryEmit(Event.SettingChanged(WebViewInitializationDelay, value))
        }

    /**
     * Goes through putBoolean, so each assignment also emits SettingChanged with this key.
     */
    var shakeGestureEnabled: Boolean
        get() = preferences.getBoolean(ShakeGestureEnabled, true)
        set(value) = putBoolean(ShakeGestureEnabled, value)

    /**
     * Setting one volume passes only that argument, so updateVolume fills the other from its
     * stored value and both are written together.
     */
    var musicVolume: Float
        get() = preferences.getFloat(MUSIC_VOLUME, 0.5f)
        set(value) = updateVolume(musicVolume = value)

    var effectVolume: Float
        get() = preferences.getFloat(EFFECT_VOLUME, 0.5f)
        set(value) = updateVolume(effectVolume = value)

    /**
     * The setter clamps to 0..10 before storing, so 15 is saved as 10 and -3 as 0, and the event
     * carries the clamped number; the getter falls back to AudioStreamsCount (4) when unset.
     */
    var maxAudioStreams: Int
        get() = preferences.getInt(MAX_AUDIO_STREAMS, AudioStreamsCount)
        set(value) {
            val maxAudioStreams = MathUtils.clamp(value, 0, 10)
            preferences.edit().putInt(MAX_AUDIO_STREAMS, maxAudioStreams).apply()
            _events.tryEmit(Event.MaxAudioStreamsChanged(maxAudioStreams))
        }

    var vibrationsEnabled: Boolean
        get() = preferences.getBoolean(VibrationEnabled, true)
        set(value) = putBoolean(VibrationEnabled, value)

    /**
     * Stored as its priority int; valueOf maps 1 and 2 back to objects, and every other int, such
     * as 0 or 5, becomes None.
     */
    sealed class InAppNotifications(val priority: Int) {
        data object None : InAppNotifications(0)
        data object Restrained : InAppNotifications(1)
        data object Extensive : InAppNotifications(2)

        companion object {
            fun valueOf(priority: Int): InAppNotifications {
                return when (priority) {
                    1 -> Restrained
                    2 -> Extensive
                    else -> None
                }
            }
        }
    }

    /**
     * Same int scheme as InAppNotifications: 1 is FriendsOnly, 2 is AllPlayers, anything else
     * None.
     */
    sealed class OnlineUsersOption(val priority: Int) {
        data object None : OnlineUsersOption(0)
        data object FriendsOnly : OnlineUsersOption(1)
        data object AllPlayers : OnlineUsersOption(2)

        companion object {
            fun valueOf(priority: Int): OnlineUsersOption {
                return when (priority) {
                    1 -> FriendsOnly
                    2 -> AllPlayers
                    else -> None
                }
            }
        }
    }

    sealed class ChatMessagingOption(val priority: Int) {
        data object None : ChatMessagingOption(0)
        data object Restrained : ChatMessagingOption(1)
        data object Normal : ChatMessagingOption(2)
    }

    /**
     * Defaults to Extensive (2) when unset. The setter uses putInt, which emits nothing, so it
     * emits its own typed event.
     */
    var inAppNotifications: InAppNotifications
        get() {
            val priority = preferences.getInt(IN_APP_NOTIFICATIONS, InAppNotifications.Extensive.priority)
            return InAppNotifications.valueOf(priority)
        }
        set(value) {
            putInt(IN_APP_NOTIFICATIONS, value.priority)
            _events.tryEmit(Event.InAppNotificationsChanged(value))
        }

    /**
     * Defaults to AllPlayers (2) when unset; the setter emits OnlineUsersOptionChanged itself
     * because putInt does not.
     */
    var onlineUsersOption: OnlineUsersOption
        get() {
            val priority = preferences.getInt(OnlineUsersOptionProperty, OnlineUsersOption.AllPlayers.priority)
            return OnlineUsersOption.valueOf(priority)
        }
        set(value) {
            putInt(OnlineUsersOptionProperty, value.priority)
            _events.tryEmit(Event.OnlineUsersOptionChanged(value))
        }

    /**
     * Writes uid, salt and hash in one editor so they are applied together, then updates the user
     * id flow and emits CredentialsChanged.
     */
    fun updateCredentials(userId: String, password: String) {
        val (salt, hash) = passwordHash.encryptPassword(password)

        with(preferences.edit()) {
            putString("uid", userId)
            putString("salt", salt)
            putString("hash", hash)
            apply()
        }

        _userId.value = userId
        _events.tryEmit(Event.CredentialsChanged)
    }

    /**
     * Stores the token through the same salt and hash path as a password, and also marks the
     * authentication type as Facebook.
     */
    fun updateFacebookCredentials(userId: String, token: String) {
        val (salt, hash) = passwordHash.encryptPassword(token)

        with(preferences.edit()) {
            putString("uid", userId)
            putString("salt", salt)
            putString("hash", hash)
            putString(AUTHENTICATION_TYPE, RegistrationType.Facebook.name)
            apply()
        }

        _userId.value = userId
        _events.tryEmit(Event.CredentialsChanged)
    }

    /**
     * Compares against the cached flag, so repeating the current value neither writes nor emits.
     */
    fun updatePremium(isPremium: Boolean) {
        if (this._premium.get() == isPremium) {
            return
        }

        preferences.edit().putBoolean("premium", isPremium).apply()
        this._premium.set(isPremium)
        _events.tryEmit(Event.SettingChanged("premium", isPremium))
    }

    /**
     * Defaults are evaluated at call time from the store. Both inputs are clamped to 0..1, so a
     * music value of 1.4 is saved as 1.0 and -0.2 as 0.0, and one VolumeChanged carries both
     * clamped values.
     */
    private fun updateVolume(musicVolume: Float = getFloat(MUSIC_VOLUME, 0.5f), effectVolume: Float = getFloat(EFFECT_VOLUME, 0.5f)) {
        val music = MathUtils.clamp(musicVolume, 0.0f, 1.0f)
        val effect = MathUtils.clamp(effectVolume, 0.0f, 1.0f)

        preferences.edit()
            .putFloat(MUSIC_VOLUME, music)
            .putFloat(EFFECT_VOLUME, effect)
            .apply()

        _events.tryEmit(Event.VolumeChanged(music, effect))
    }

    /**
     * Removes every key with a synchronous commit and emits no event.
     */
    fun truncate() {
        preferences.edit().clear().commit()
    }

    /**
     * Returns true only when the stored value (or defaultValue if unset) differed and was
     * overwritten; for example, flag unset, defaultValue false and value true writes true and
     * returns true, and a second call returns false. It emits no event.
     */
    fun compareAndSetFlag(name: String, value: Boolean, defaultValue: Boolean = false): Boolean {
        AtomicBoolean().compareAndSet(true, false)
        val current = preferences.getBoolean(name, defaultValue)
        if (current == value) {
            return false
        }
        preferences.edit().putBoolean(name, value).apply()
        return true
    }

    fun putString(name: String, value: String) {
        preferences.edit().putString(name, value).apply()
    }

    fun getString(name: String, defaultValue: String? = null): String? {
        return preferences.getString(name, defaultValue)
    }

    /**
     * Emits SettingChanged on every call, whether or not the value differs from the stored one.
     */
    fun putBoolean(name: String, value: Boolean) {
        preferences.edit().putBoolean(name, value).apply()
        _events.tryEmit(Event.SettingChanged(name, value))
    }

    fun getBoolean(name: String, defaultValue: Boolean = false): Boolean {
        return preferences.getBoolean(name, defaultValue)
    }

    fun getInt(name: String, defaultValue: Int = 0): Int {
        return preferences.getInt(name, defaultValue)
    }

    fun putInt(name: String, value: Int) {
        preferences.edit().putInt(name, value).apply()
    }

    fun getLong(name: String, defaultValue: Long = 0): Long {
        return preferences.getLong(name, defaultValue)
    }

    fun putLong(name: String, value: Long) {
        preferences.edit().putLong(name, value).apply()
    }

    fun getFloat(name: String, defaultValue: Float = 0.0f): Float {
        return preferences.getFloat(name, defaultValue)
    }

    fun remove(name: String) {
        preferences.edit().remove(name).apply()
    }

    /**
     * Keys shared with callers of the generic accessors; changing a string here stops those
     * callers from finding previously stored values.
     */
    companion object {
        const val AUTHENTICATION_TYPE = "authentication_type"
        const val MUSIC_VOLUME = "music_volume"
        const val EFFECT_VOLUME = "effect_volume"
        const val MAX_AUDIO_STREAMS = "max_audio_streams"
        const val VibrationEnabled = "vibration_enabled"
        const val ShakeGestureEnabled = "shake_gesture_enabled"
        const val ONE_WEB_VIEW_ONLY = "one_web_view_only_v2"
        const val WebViewInitializationDelay = "web_view_initialization_delay"
        const val AudioStreamsCount = 4
        const val IN_APP_NOTIFICATIONS = "in_app_notifications"
        const val SHOW_AD_TIME_UNITS = "show_ad_time_units"
        const val SHOW_JOURNEY_FIRST_VISIT = "show_journey_first_visit"
        const val SHOW_PROFILE_PICTURE_UPLOAD_BANNER = "show_profile_picture_upload_banner"
        const val OnlineUsersOptionProperty = "online_users_option"
        const val TEST_CHALLENGES = "test_challenges"
    }
}
