/*
 * Keeps onboarding markers in a private SharedPreferences file through property delegates, and
 * resolves its collaborators from Koin. Construction launches a coroutine that only logs the
 * actor's onboarding state. startOnboarding resets bookmarks, unlocked lanes, campaigns and every
 * stored marker, then writes a fresh start time and match count; the isOnboarding property
 * compares the clock against that start. createFirstMatch creates a match against an AI player
 * and, when it succeeds, stores the match id and navigates to the root screen before showing the
 * game.
 */
package com.obledex.app.screens.onboarding

import android.content.Context
import android.content.SharedPreferences
import com.obledex.app.core.android.utils.boolean
import com.obledex.app.core.android.utils.int
import com.obledex.app.core.android.utils.nullableLong
import com.obledex.app.core.android.utils.string
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.customcard.CustomCardManager
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.game.createMatch
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absScoring
import com.obledex.app.core.business.user.isNew
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/** Handles the onboarding state: persisted onboarding markers, starting the onboarding and creating the first match. */
class OnboardingManager : KoinComponent {
    private val logger: Logger = EloLogger()
    private val preferences: SharedPreferences = get<Context>().getSharedPreferences("elo-onboarding", Context.MODE_PRIVATE)

    private val actorManager: ActorManager = get()
    internal val navigation: EloNavigation by inject()
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the other coroutines in
     * this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + CoroutineName("onboarding_manager"))

    /**
     * The list is stored as one colon-joined string, so ["chess", "go"] becomes "chess:go"; an
     * entry that itself contains ':' comes back as several entries.
     */
    var gameSuggestions: List<String>?
        get() = _gameSuggestions?.split(":")
        set(value) {
            _gameSuggestions = value?.joinToString(":")
        }
    private var _gameSuggestions by preferences.string("onboarding_game_suggestions_string")

    internal var firstMatchOffered by preferences.boolean("first_match_offered", false)
        private set
    var firstMatchId by preferences.string("onboarding_first_match_id")

    /** Start of the onboarding in milliseconds; decides whether the onboarding is still running. */
    var onboardingStart by preferences.nullableLong("onboarding_start", -1L)

    var onboardingStartMatchCount by preferences.int("onboarding_start_match_count", 0)

    /** Set to the onboarding start for fresh users, null otherwise. */
    var onboardingFriendsStart by preferences.nullableLong("onboarding_friends_start", -1L)

    var lastUpdateDate by preferences.nullableLong("last_update_date", -1L)

    var deeplinkGameId by preferences.string("deeplink_game_id")

    var actorInactiveDialogDisplayed by preferences.int("actor_inactive_dialog_displayed_flags")

    init {
        coroutineScope.launch {
            checkIfOnboarding()
        }
    }

    /** The onboarding lasts 12 hours from its start. */
    internal val isOnboarding: Boolean
        get() {
            // A null start counts as epoch 0, so the difference is very large and the result is
            // false. inWholeHours truncates: 11 h 59 min after the start gives 11, which is still
            // onboarding, while exactly 12 h gives 12, which is not.
            val differenceToStart = (EloClock.currentTimeMillis().milliseconds - (onboardingStart ?: 0L).milliseconds).inWholeHours
            return differenceToStart < 12
        }

    suspend fun startOnboarding(freshUser: Boolean) {
        val scoringManager by inject<ScoringManager>()
        val user = actorManager.actorUser()
        actorManager.updateGameBookmarks(emptyList())
        actorManager.updateSettings(listOf(UserSettingsAction.UpdateUnlockedLanes(null)))
        get<CustomCardManager>().resetCampaigns()

        // Clearing wipes every key in this file, including the first match id, the deeplink game
        // id and the suggestions. It must run before the new markers below, or it would erase them
        // too.
        preferences.edit().clear().apply()

        onboardingStart = EloClock.currentTimeMillis()
        // For fresh users the current total from the user's scoring is recorded, falling back to 0
        // when the scoring or its statistic is null; other users always start at 0.
        onboardingStartMatchCount = if (freshUser) scoringManager.absScoring(user.userId)?.statistic?.total ?: 0 else 0
        // Stores the same timestamp as onboardingStart, so both markers share one start.
        onboardingFriendsStart = if (freshUser) onboardingStart else null
        preferences.edit().commit() // force a commit after starting onboarding
    }

    /**
     * Only logs the state; it changes nothing.
     */
    private suspend fun checkIfOnboarding() {
        val isActorNew = actorManager.actorUser().isNew()

        logger.debug { "checkIfOnboarding: isNew=$isActorNew; isOnboarding=$isOnboarding; firstMatchOffered=$firstMatchOffered" }
    }

    /**
     * Returns false when there is no user id or the match could not be created. On success it
     * returns true before the navigation below has finished, because that work runs in the
     * manager's own scope.
     */
    suspend fun createFirstMatch(): Boolean {
        val gameManager: GameManager = get()
        val user = actorManager.userId ?: return false
        val players = listOf(
            CreateMatchPlayer.user(user),
            CreateMatchPlayer.ai(),
        )

        val matchContext = gameManager.createMatch(
            gameName = "tictactoe",
            players = players,
            zeroWinners = true
        )
        if (matchContext != null) {
            firstMatchId = matchContext.matchId
            val gameCardManager: GameCardManager = get()
            // The order matters: dismiss any dialog, pop back to root, wait until root is reached,
            // and only then show the game, so the game opens on top of root.
            coroutineScope.launch {
                get<DialogManager>().dismiss()
                navigation.goBackToRoot()
                navigation.awaitRoot()
                gameCardManager.showGame(matchContext, false)
            }

            return true
        } else {
            return false
        }
    }

    fun showSevenDayIntroCC() {
        get<CustomCardManager>().triggerCampaign("7day_intro")
    }

    /**
     * Unlike the property of the same name, this also counts a new actor as onboarding, even when
     * the 12-hour window has passed or was never started.
     */
    suspend fun isOnboarding(): Boolean {
        return actorManager.actorUser().isNew() || isOnboarding
    }

    private companion object {
        @Deprecated("Unused")
        private const val DEFAULT_GAME_CURATION_URL = "https://configuration-files.example/master/gamecuration_configuration.json"
    }
}
