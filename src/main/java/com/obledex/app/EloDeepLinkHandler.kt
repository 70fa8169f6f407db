/*
 * Routes incoming URIs to in-app screens. Two kinds are accepted: https links on one fixed host,
 * chosen by their first path segment, and links with the custom "elo-games" scheme, chosen by host
 * and then by path or query parameters. Only custom-scheme links are emitted on handledDeeplinks;
 * https links return before that point. The users and relogin handlers do their lookups and
 * navigation later on the application scope, after handleDeeplink has already returned true.
 */
package com.obledex.app

import android.net.Uri
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.business.onboarding.OnboardingRepository
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.AutoSigninArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.settings.AccountEditAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class EloDeepLinkHandler(
    private val userManager: UserManager,
    private val applicationScope: ApplicationScope,
    private val eloScreens: EloScreens,
    private val navigation: EloNavigation,
    private val settings: Settings,
    private val onboardingManager: OnboardingRepository,
) : DeepLinkHandler {
    private val logger = EloLogger()

    /**
     * Backing stream for handledDeeplinks, exposed read-only so that only this class can emit.
     */
    private val _handledDeeplinks = EventChannel<Uri>()
    override val handledDeeplinks: Flow<Uri> = _handledDeeplinks.asSharedFlow()

    /**
     * Returns false for a URI it does not take, which is any other scheme or an https link whose
     * first segment is not games or events.
     */
    override fun handleDeeplink(uri: Uri): Boolean {

        if (uri.scheme == "https" && uri.host == "www.app-links.example") {
            logger.debug { "onNewIntent: host=${uri.host}, path=${uri.path}" }

            // The first path segment picks the target, not the URI host, so a path of "/games/42"
            // gives "games" and a gameId of "42".
            val host = uri.pathSegments.getOrNull(0)

            when (host) {
                "games" -> onGames(gameId = uri.pathSegments.getOrNull(1))
                "events" -> onEvents(eventId = uri.pathSegments.getOrNull(1))
                else -> return false
            }

            return true
        }

        // Past this point every custom-scheme link counts as handled and is emitted, even when its
        // host matches no branch below.
        if (uri.scheme != "elo-games") return false

        logger.debug { "onNewIntent: host=${uri.host}, path=${uri.path}" }
        when (uri.host) {
            "blog" -> onNews(uri)
            "users" -> onUsers(uri)
            "relogin" -> onRelogin(uri)
            "my-profile" -> onMyProfile(uri)
            "settings" -> onSettings(uri)
            "actions" -> onActions(uri)
        }

        // Emitted right after dispatch, so for users and relogin the launched work may still be
        // running.
        _handledDeeplinks.tryEmit(uri)
        return true
    }

    private fun onActions(uri: Uri) {
        // Paths are compared with their leading slash, and an unmatched path does nothing.
        when (uri.path) {
            "/provide_feedback" -> eloScreens.gotoProvideFeedback()
            "/rate_app" -> eloScreens.gotoPlayStore()
            "/set_attribution" -> {
                // A missing packageid parameter stores null.
                val packageId = uri.getQueryParameter("packageid")
                onboardingManager.deeplinkGameId = packageId
            }

            "/start_survey" -> {
            }

            "/subscription" -> {
                navigation.navigate(ScreenName.Subscription)
            }
        }
    }

    private fun onMyProfile(uri: Uri) {
        when (uri.path) {
            "/image/edit" -> navigation.navigate(ScreenName.AccountEdit, AccountEditAction.EditImage)
            "/email/edit" -> navigation.navigate(ScreenName.AccountEdit, AccountEditAction.EditEmailAddress)
        }
    }

    private fun onSettings(uri: Uri) {
        when (uri.path) {
            "/privacy" -> eloScreens.gotoPrivacyPolicy()
        }
    }

    private fun onNews(uri: Uri) {
        // A missing or non-numeric id, such as id=abc, gives NewsArgs a null id.
        val id = uri.getQueryParameter("id")?.toLongOrNull()
        navigation.navigate(ScreenName.News, NewsArgs(id))
    }

    private fun onUsers(
        uri: Uri,
    ) {
        val path = uri.path ?: return
        // A path of "/alice" becomes "alice", which is tried first as a user id and then as a
        // nickname.
        val userIdOrNickname = path.removePrefix("/")

        applicationScope.launch {
            // Any failure of the id lookup is treated the same as no user found.
            var user = runCatching {
                userManager.userByUserId(userIdOrNickname)
            }.getOrNull()

            if (user == null) {
                // The search result counts only when its nickname matches the text exactly.
                val users = userManager.searchUsers(userIdOrNickname, 1)
                user = users.firstOrNull {
                    it.nickname == userIdOrNickname
                }
            }

            if (user == null)
                return@launch

            // A link to the signed-in user opens their own profile screen rather than the public
            // one.
            if (settings.userId == user.userId) {
                navigation.navigate(ScreenName.ActorProfile)
            } else {
                navigation.navigate(
                    screenName = ScreenName.UserProfile,
                    args = UserProfileArgs(user.userId),
                )
            }
        }
    }

    private fun onRelogin(
        uri: Uri,
    ) {
        // Both id and pw must be present, or the link is ignored.
        val userId = uri.getQueryParameter("id") ?: return
        val password = uri.getQueryParameter("pw") ?: return
        applicationScope.launch {
            // Does nothing when a user is already signed in.
            if (userManager.actorUser.value != null) return@launch

            // wait that the signin/signup screen is displayed
            val state = navigation.navigatorController.state.firstOrNull {
                // Suspends until the backstack is non-empty and holds no Loading screen; it gives
                // null, and stops, only if the state flow ends first.
                it.backstack.isNotEmpty() && it.backstack.none { it.name == ScreenName.Loading }
            } ?: return@launch

            // check if the signin/signup screen is displayed
            var onSigninOrSignup = false
            // Any entry in the backstack counts, not only the top one.
            for (navigatorBackStackEntry in state.backstack) {
                if (navigatorBackStackEntry.name == ScreenName.SignupSignin ||
                    navigatorBackStackEntry.name == ScreenName.SigninCredentials
                ) {
                    onSigninOrSignup = true
                    break
                }
            }

            if (onSigninOrSignup) {
                // Shown as a dialog that the user cannot dismiss.
                navigation.navigate(
                    screenName = ScreenName.AutoSignin,
                    args = AutoSigninArgs(
                        userId = userId,
                        password = password,
                    ),
                    options = NavigationOptions.Dialog(isCancelable = false)
                )
            }
        }
    }

    /**
     * A link without a second path segment opens the list screen instead of a single item.
     */
    private fun onGames(gameId: String?) {
        if (gameId != null) {
            navigation.navigate(ScreenName.GameProfile, GameProfileArgs(gameId))
        } else {
            navigation.navigate(ScreenName.Games)
        }
    }

    private fun onEvents(eventId: String?) {
        if (eventId != null) {
            navigation.navigate(ScreenName.Tournament, TournamentArgs(eventId))
        } else {
            navigation.navigate(ScreenName.Tournaments)
        }
    }

}
