/*
 * Declares the user contract: the signed-in actor as a StateFlow, suspend changes to that actor
 * that return the resulting User, and reads by id, streams, attributes, search and NPCs for any
 * user.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.datastore.FetchMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

// actor
interface UserManager {
    val actorUser: StateFlow<User?>

    suspend fun clearUserCache()
    /**
     * Takes a map of field name to new value; values may be null.
     */
    suspend fun updateActorUser(updateUserData: Map<String, Any?>): User
    suspend fun updateActorSettings(actions: List<UserSettingsAction>): User
    suspend fun deleteActorUser()

    // CRUD
    suspend fun usersByUserId(userIds: Collection<String>, fetchMode: FetchMode = FetchMode.Cached): List<User>
    fun streamUserByUserId(userId: String, fetchMode: FetchMode = FetchMode.Cached): Flow<User?>
    fun streamUsersByUserId(userIds: Collection<String>, fetchMode: FetchMode = FetchMode.Cached): Flow<List<User>>
    val userUpdated: Flow<User>
    suspend fun putUserAttribute(userId: String, name: String, value: Any?)
    suspend fun getUserAttribute(userId: String, name: String): Any?

    suspend fun searchUsers(searchTerm: String, limit: Int = 50): List<User>

    suspend fun getNPCs(): Map<String, NPC>
}
