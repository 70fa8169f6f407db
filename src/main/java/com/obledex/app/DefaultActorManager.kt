/*
 * Keeps the signed-in user's record in step with the device and app settings, and offers update
 * helpers for that user. When it is built, it starts two coroutines in the application scope. One
 * syncs locale and premium now and after each credentials change, and may show a welcome-back
 * dialog. The other tracks the activity's language. Most updates go through userManager, which
 * holds the shared actorUser flow, while setGameBookmark sends a session command instead. Logout
 * wipes local data and restarts the process.
 */
package com.obledex.app

import android.content.Context
import android.content.Intent
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorEvent
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.DefaultUserManager
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.IOUtils
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Implements ActorManager by delegating to settings, the session and the user manager, and reacts
 * to app-wide flows from its init block.
 */
class DefaultActorManager(
    private val settings: Settings,
    private val sessionManager: SessionManager,
    private val userManager: UserManager,
    private val applicationScope: ApplicationScope,
    private val awaitScreen: AwaitScreenUseCase,
    private val navigator: EloNavigation,
    private val eloActivity: EloActivity,
    private val context: Context,
) : ActorManager {
    private val logger = EloLogger()

    private val eventChannel = EventChannel<ActorEvent>()

    init {
        logger.debug { "init" }

        // The order matters here: the sync and the vacation check run first, because
        // settings.events.collect never returns and so must come last.
        applicationScope.launch {

            // check now and on each credentials change
            checkForActorUpdate()

            if (actorUser().status == UserStatus.Vacation) {
                // This runs as a child coroutine so that waiting for a screen does not hold back
                // the settings collection below.
                launch {
                    // It waits for the first screen that is neither shown in the dialog host nor
                    // the Loading screen; a null result skips the dialog.
                    awaitScreen {
                        it.host != NavigationHost.Dialog && ScreenName.Loading != it.name
                    }?.let {
                        navigator.navigate(
                            ScreenName.WelcomeBack,
                            host = NavigationHost.Dialog,
                            options = NavigationOptions.Dialog(false),
                        )
                    }
                }
            }

            settings.events.collect {
                when (it) {
                    is Settings.Event.CredentialsChanged -> {
                        checkForActorUpdate()
                    }

                    else -> (Unit)
                }
            }
        }

        applicationScope.launch {
            eloActivity.configuration
                .filterNotNull()
                .collectLatest {
                    val languages = actorUser().languages
                    if (languages.size == 1 && languages.first() != it.locale.language) {
                        updateLanguages(listOf(it.locale.language))
                    }
                }
        }
    }

    override val actorUser: StateFlow<User?>
        get() = userManager.actorUser
    override val events: Flow<ActorEvent> = eventChannel.asSharedFlow()

    // Empty until a user has signed in.
    override val userId: String
        get() = settings.userId.orEmpty()

    override val isPremium: Boolean
        get() = settings.isPremium

    /**
     * Does not return normally: after clearing settings and the files and cache directories on the
     * IO dispatcher, it relaunches MainActivity and ends the process.
     */
    override suspend fun logout() {
        withContext(Dispatchers.IO) {
            settings.truncate()
            context.filesDir.apply { IOUtils.emptyDirectory(this) }
            context.cacheDir.apply { IOUtils.emptyDirectory(this) }
        }

        // restart the application from a clean state
        val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets a non-activity Context start an activity, and CLEAR_TASK drops the
            // activities already in the task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        context.startActivity(mainActivityIntent)
        exitProcess(0)
    }

    override suspend fun updatePremium(premium: Boolean) {
        checkForActorUpdate(premium)
    }

    /**
     * Suspends until userManager has a non-null actor user. A null premium keeps the user's
     * current value. For example, if the user has locale "en_US", premium false and the device
     * also uses "en_US", nothing is sent; updatePremium(true) sends both premium and locale.
     */
    private suspend fun checkForActorUpdate(premium: Boolean? = null) {

        logger.debug { "checkForActorUpdate" }

        val user = userManager.actorUser.filterNotNull().first()

        val locale = Locale.getDefault().toString()
        val premiumBool = premium ?: user.premium

        if (user.locale != locale || user.premium != premiumBool) {
            logger.debug("updating actor user with locale {} and premium {}", locale, premiumBool)
            try {
                userManager.updateActorUser(
                    mutableMapOf("premium" to premiumBool, "locale" to locale)
                )
            } catch (t: Throwable) {
                // Cancellation ends the sync quietly; any other failure is only logged, so callers
                // never see it.
                if (t is CancellationException) {
                    return
                } else {
                    logger.error("unable to update user", t)
                }
            }
        }
    }

    override suspend fun update(updateUserData: Map<String, Any?>): User =
        userManager.updateActorUser(updateUserData)

    override suspend fun updateGameBookmarks(gameBookmarks: List<GameBookmark>): User {
        logger.debug { "updateGameBookmarks: ${gameBookmarks.joinToString { it.packageId }}" }
        return userManager.updateActorUser(mapOf("gameBookmarks" to gameBookmarks))
    }

    /**
     * Edits a copy of the bookmark list, then saves the whole list. A null bookmark removes the
     * entry at index, so index must be in range. An index at or past the end appends: with 2
     * entries, index 5 puts the bookmark at position 2. Any other index replaces the entry there.
     */
    override suspend fun updateGameBookmark(index: Int, gameBookmark: GameBookmark?): User {

        logger.debug { "updateGameBookmark: index=$index, bookmark=$gameBookmark" }

        val user = actorUser()
        val ebs = user.gameBookmarks?.toMutableList() ?: mutableListOf()
        when {
            gameBookmark == null -> {
                ebs.removeAt(index)
            }

            index >= ebs.size -> {
                ebs.add(gameBookmark)
            }

            else -> {
                ebs[index] = gameBookmark
            }
        }

        return updateGameBookmarks(ebs)
    }

    /**
     * Unlike updateGameBookmark, this goes through the session as a SetGameBookmark command and
     * returns the user carried in the UserUpdatedData reply. A null bookmark sends null packageId
     * and type.
     */
    override suspend fun setGameBookmark(index: Int, gameBookmark: GameBookmark?): User {

        val command = Command(
            "SetGameBookmark",
            data = RemoteUserApi.SetGameBookmarkData(
                index,
                gameBookmark?.packageId,
                gameBookmark?.type,
            )
        )

        val event = sessionManager.invoke(command, false, RemoteUserApi.UserUpdatedData::class)

        val response: User =
            TypedEvent(event, event.data as RemoteUserApi.UserUpdatedData).data.user

        return response
    }

    override suspend fun updateSettings(
        actions: List<UserSettingsAction>
    ): User = userManager.updateActorSettings(actions)


    /**
     * An empty list falls back to the device language. Duplicates are removed, keeping the first
     * occurrence, so ["de","en","de"] is stored as ["de","en"].
     */
    override suspend fun updateLanguages(languages: List<String>) {
        val defaultLanguage = Locale.getDefault().language
        val ls = languages.ifEmpty { listOf(defaultLanguage) }.distinct()
        update(mapOf("languages" to ls))
    }

    /**
     * Has an effect only when userManager is a DefaultUserManager; with any other implementation
     * it does nothing.
     */
    override suspend fun triggerActorUpdate() {
        (userManager as? DefaultUserManager)?.apply { triggerActorUpdate() }
    }
}
