/*
 * Keeps the signed-in actor user and the user cache in step with settings, login responses and
 * server push events, and forwards user queries and updates to the session's remote calls. Three
 * collectors started in init feed actorUser from different sources: store streams keyed by the
 * stored user id, each login response, and user-updated events. The last two also write into the
 * UserStore and emit on userUpdated. Update methods invoke a remote command, cast the returned
 * event data to the expected type, and set actorUser from the returned user, while lookups and
 * per-user attributes go to the store.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import java.util.Date
import kotlin.reflect.KClass
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime

class DefaultUserManager(
    private val sessionManager: SessionManager,
    applicationScope: ApplicationScope,
    private val jsonUtils: JsonUtils,
    val settings: Settings,
) : UserManager {

    private val logger = EloLogger()
    private val store = UserStore(sessionManager, applicationScope)
    override val actorUser: MutableStateFlow<User?> = MutableStateFlow(null)
    override val userUpdated: MutableSharedFlow<User> = EventChannel()

    init {
        // transformLatest cancels the previous store stream whenever the user id changes, so only
        // the current id's user reaches actorUser; null ids are filtered out and never restart the
        // stream.
        settings.userIdFlow
            .filterNotNull()
            .transformLatest { emitAll(store.streamUser(it, FetchMode.Fresh)) }
            .onEach { actorUser.value = it }
            .launchIn(applicationScope)

        sessionManager.loginState
            .filterNotNull()
            .onEach { response ->
                logger.debug { "onLoginResponse: actor=${response.user}" }
                // The cache is written before actorUser and userUpdated change.
                store.updateUser(response.user)
                logger.debug { "onLoginResponse: .2" }
                actorUser.value = response.user
                // tryEmit does not suspend, so this collector never waits on subscribers of
                // userUpdated.
                userUpdated.tryEmit(response.user)
            }
            .launchIn(applicationScope)

        applicationScope.launch {
            sessionManager.events
                .mapNotNull { it.data as? RemoteUserApi.UserUpdatedData }
                .collect {
                    // The actor id is read again for each event, so it follows a change of
                    // signed-in user.
                    val actor = settings.userId
                    logger.debug { "onUserUpdated: ${it.user}, actor=${actor}" }
                    // For the actor the store update gets an extra null argument, while other
                    // users use the call's default.
                    if (it.user.userId == actor)
                        store.updateUser(it.user, null)
                    else
                        store.updateUser(it.user)
                    // Only the actor's own updates replace actorUser, but every event is broadcast
                    // on userUpdated.
                    if (it.user.userId == actor)
                        actorUser.value = it.user
                    userUpdated.tryEmit(it.user)
                }
        }
    }

    override suspend fun clearUserCache() {
        store.clear()
    }

    override suspend fun searchUsers(searchTerm: String, limit: Int): List<User> {
        // The cast on the next line throws ClassCastException if the event carries data of another
        // type.
        val event = sessionManager.invoke(
            RemoteUserApi.searchUsers(searchTerm, limit),
            false,
            *arrayOf<KClass<*>>(RemoteUserApi.UsersData::class)
        )
        val response = TypedEvent(event, event.data as RemoteUserApi.UsersData)
        return response.data.users
    }

    override suspend fun usersByUserId(userIds: Collection<UserId>, fetchMode: FetchMode): List<User> {
        // Empty input returns without touching the store.
        if (userIds.isEmpty())
            return emptyList()
        return store.listUsers(userIds, fetchMode)
    }

    override fun streamUsersByUserId(userIds: Collection<UserId>, fetchMode: FetchMode): Flow<List<User>> {
        return store.streamUsers(userIds, fetchMode)
    }

    override fun streamUserByUserId(userId: UserId, fetchMode: FetchMode): Flow<User?> {
        return store.streamUser(userId, fetchMode)
    }

    private suspend fun checkGameOfTheWeekUnlocked(actor: User): User {
        // Example: an actor with 3 bookmarks and no GameOfTheWeek lane triggers a settings update
        // that appends that lane to the existing lanes. With 2 bookmarks, or with the lane already
        // unlocked, the actor is returned unchanged.
        return if (actor.gameBookmarks.orEmpty().size >= 3 && !actor.isLaneUnlocked(UnlockedLane.GameOfTheWeek))
            updateActorSettings(
                listOf(
                    UserSettingsAction.UpdateUnlockedLanes(
                        actor.settings?.unlockedLanes.orEmpty() + UnlockedLane.GameOfTheWeek
                    )
                )
            )
        else
            actor
    }

    override suspend fun updateActorUser(updateUserData: Map<String, Any?>): User {
        logger.debug {
            "updateActorUser: ${updateUserData.mapValues { entry -> if (entry.key == "password") "***" else entry.value }}"
        }
        // The actor is read before the remote call, so credentials are stored against the id held
        // before the update.
        val actor = actorUser()
        val event = sessionManager.invoke(
            RemoteUserApi.updateUser(updateUserData),
            false,
            *arrayOf<KClass<*>>(RemoteUserApi.UserUpdatedData::class)
        )
        val response = TypedEvent(event, event.data as RemoteUserApi.UserUpdatedData)
        // Only a String password is stored in settings; the debug log above masks it as ***.
        val newPassword = updateUserData["password"] as? String
        if (newPassword != null) {
            settings.updateCredentials(actor.userId, newPassword)
        }
        actorUser.value = response.data.user
        // Only when the map contained gameBookmarks does the result go through the unlock check.
        // That check may make a second remote call and return that call's user instead.
        return if ("gameBookmarks" in updateUserData) {
            // updated game bookmarks may have unlocked game of the week
            checkGameOfTheWeekUnlocked(response.data.user)
        } else {
            response.data.user
        }
    }

    override suspend fun updateActorSettings(actions: List<UserSettingsAction>): User {
        // associateBy keeps the last action for a repeated settingName, so only the later value is
        // sent. Lanes are sent as their names and offers as a JSON string.
        val settings: Map<String, Any?> = actions.associateBy(
            keySelector = { it.settingName },
            valueTransform = {
                when (it) {
                    is UserSettingsAction.UpdateUnlockedLanes -> it.unlockedLanes?.map { lane -> lane?.name }
                    is UserSettingsAction.UpdateWelcomeOfferValidTillDate -> it.date
                    is UserSettingsAction.UpdateOffers -> it.offers?.let { offers ->
                        jsonUtils.serialize(offers, typeOf<Map<String, ZonedDateTime>>(), false)
                    }
                }
            }
        )
        logger.debug { "updateActorSettings: $settings" }
        val event = sessionManager.invoke(
            RemoteUserApi.updateUserSettings(settings),
            false,
            *arrayOf<KClass<*>>(RemoteUserApi.UserUpdatedData::class)
        )
        val response = TypedEvent(event, event.data as RemoteUserApi.UserUpdatedData)
        actorUser.value = response.data.user
        return response.data.user
    }

    override suspend fun deleteActorUser() {
        // The result is discarded; the cast only requires the event to carry non-null data.
        val event = sessionManager.invoke(Command("DeleteUser"), false, *arrayOf<KClass<*>>(Any::class))
        TypedEvent(event, event.data as Any)
    }

    override suspend fun getNPCs(): Map<UserId, NPC> {
        return store.npcs()
    }

    private fun userAttributesKey(userId: UserId): String {
        // The prefix places each user's attributes under its own key, e.g. user id 42 gives
        // "a:42".
        return "a:${userId}"
    }

    override suspend fun putUserAttribute(userId: UserId, name: String, value: Any?) {
        store.putUserAttribute(userAttributesKey(userId), name, value)
    }

    override suspend fun getUserAttribute(userId: UserId, name: String): Any? {
        return store.getUserAttribute(userAttributesKey(userId), name)
    }

    /**
     * Replaces actorUser with a copy stamped with the current time, so the StateFlow sees an
     * unequal value and notifies collectors; nothing happens when no actor is set.
     */
    fun triggerActorUpdate() {
        actorUser.value?.let { u ->
            actorUser.value = u.copy(lastActivityDate = Date())
        }
    }
}
