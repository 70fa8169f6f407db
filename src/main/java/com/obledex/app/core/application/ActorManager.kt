package com.obledex.app.core.application

import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Access to the actor user and the calls that change it. All changes suspend. setGameBookmark and
 * updateGameBookmark accept a null bookmark. updateLanguages and updatePremium
 * return nothing, so callers read actorUser for the new state.
 */
interface ActorManager {

    /**
     * A [StateFlow] containing the state of the actor user.
     * The value is null until the actor user is fetched the first time.
     */
    val actorUser: StateFlow<User?>

    /**
     * Flow that notifies about one time events.
     */
    val events: Flow<ActorEvent>

    /**
     * The id of the actor user.
     */
    val userId: String

    /**
     * The premium state of the actor user.
     */
    val isPremium: Boolean

    /**
     * Logs out the actor user.
     */
    suspend fun logout()

    /**
     * Sets the actor user game bookmark for the specified index.
     */
    suspend fun setGameBookmark(index: Int, gameBookmark: GameBookmark?): User

    /**
     * Triggers an update of the [actorUser] flow.
     */
    suspend fun triggerActorUpdate()

    /**
     * Update user data.
     */
    suspend fun update(updateUserData: Map<String, Any?>): User

    /**
     * Updates the actor user game bookmark for the specified index.
     */
    suspend fun updateGameBookmark(index: Int, gameBookmark: GameBookmark?): User

    /**
     * Updates all of the actor user game bookmarks.
     */
    suspend fun updateGameBookmarks(gameBookmarks: List<GameBookmark>): User

    /**
     * Updates the actor user languages with the specified [languages].
     */
    suspend fun updateLanguages(languages: List<String>)

    /**
     * Updates the actor user premium status.
     */
    suspend fun updatePremium(premium: Boolean)

    /**
     * Updates the actor user settings.
     */
    suspend fun updateSettings(actions: List<UserSettingsAction>): User
}
