package com.obledex.app.application

import android.content.Context
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.customcard.CustomCardManager
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.models.SwitchItem
import com.obledex.app.core.models.list.ButtonItem
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import com.obledex.app.game.playerconnection.PlayerConnectionsManager
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Builds the developer settings list as SwitchItem and ButtonItem entries. Each entry either
 * writes a setting directly or launches the matching action in a coroutine.
 */
class EloDeveloperSettings : DeveloperSettings, KoinComponent {

    /**
     * Dependencies taken with get() are resolved when this object is constructed, so a missing
     * Koin definition fails construction. Those taken with inject() are resolved on first access.
     */
    internal val application: EloApplication = get()
    internal val navigator: EloNavigation = get()
    internal val applicationScope = get<ApplicationScope>()
    internal val actorManager: ActorManager = get()
    internal val snackbarManager: SnackbarManager by inject()
    internal val customCardManager: CustomCardManager by inject()
    internal val context: Context by inject()
    internal val settings: Settings by inject()
    internal val eloActivity: EloActivity = get()

    /**
     * Defaults to a no-op, so toggles still write to settings before setRebuildCallback is called
     * but the list is not redrawn.
     */
    private var rebuild: () -> Unit = {}

    /**
     * Only one callback is held, and a later call replaces the earlier one.
     */
    override fun setRebuildCallback(rebuild: () -> Unit) {
        this.rebuild = rebuild
    }

    /**
     * checked states are read once here, so a toggle only shows its new value after rebuild()
     * calls build again. Launches on coroutineScope stop when the caller's scope is cancelled.
     * Launches on applicationScope keep running after the screen is gone.
     */
    override suspend fun build(coroutineScope: CoroutineScope): List<Any> {
        // The read default and the default inside each toggle must stay equal. Otherwise, while
        // the key is unset, the first click writes the value already shown. For example,
        // "use_match_command_queue" reads true and so writes false.
        val items = listOf(
            SwitchItem(
                key = itemKey("premium"),
                title = context.getString(R.string.settings_developer_premium),
                checked = settings.isPremium,
                onToggleClick = { coroutineScope.launch { togglePremium(value = it) } },
            ),
            SwitchItem(
                key = itemKey("ignore_preview_dates"),
                title = "Ignore Preview Dates",
                checked = settings.ignorePreviewDates,
                onClick = {
                    settings.ignorePreviewDates = !settings.ignorePreviewDates
                    rebuild()
                },
            ),
            SwitchItem(
                key = itemKey("use_match_command_queue"),
                title = "Use Match Command Queue",
                checked = settings.getBoolean("use_match_command_queue", true),
                onClick = {
                    settings.putBoolean(
                        "use_match_command_queue",
                        !settings.getBoolean("use_match_command_queue", true)
                    )
                    rebuild()
                },
            ),
            SwitchItem(
                key = itemKey("show_ad_time_units"),
                title = "Show Ad Time Units",
                checked = settings.getBoolean("show_ad_time_units", false),
                onClick = {
                    settings.putBoolean(
                        "show_ad_time_units",
                        !settings.getBoolean("show_ad_time_units", false)
                    )
                    rebuild()
                },
            ),

            ButtonItem(
                key = itemKey("invalidate_session"),
                title = "Invalidate Session",
                onClick = { applicationScope.launch { invalidateSession() } },
            ),
            ButtonItem(
                key = itemKey("Compose Test Screen"),
                title = "Compose Test Screen",
                onClick = { navigator.navigate(ScreenName.ComposeTest) },
            ),
            ButtonItem(
                key = itemKey("ping"),
                title = "Ping",
                onClick = { applicationScope.launch { ping() } },
            ),
            ButtonItem(
                key = itemKey("refresh_matches"),
                title = "Refresh Matches",
                onClick = { applicationScope.launch { refreshMatches() } },
            ),
            ButtonItem(
                key = itemKey("reload_game_packages"),
                title = "Reload Game Packages",
                onClick = { applicationScope.launch { reloadGamePackages() } },
            ),
            ButtonItem(
                key = itemKey("clear_user_cache"),
                title = "Clear User Cache",
                onClick = { applicationScope.launch { clearUserCache() } },
            ),
            ButtonItem(
                key = itemKey("test_cards"),
                title = "Create Test Cards",
                onClick = { applicationScope.launch { createTestCards() } },
            ),
            ButtonItem(
                key = itemKey("test_game_cards"),
                title = "Create 10 Game Cards",
                onClick = { applicationScope.launch { createGameCards() } },
            ),
            ButtonItem(
                key = itemKey("reset_cc_campaigns"),
                title = "Reset CC Campaigns",
                onClick = { applicationScope.launch { resetCcCampaigns() } },
            ),
            ButtonItem(
                key = itemKey("patchnotes"),
                title = "Trigger Patch Notes",
                onClick = { coroutineScope.launch { triggerPatchNotes() } },
            ),
            ButtonItem(
                key = itemKey("app_rating_campaign"),
                title = "Trigger Game of the Week",
                onClick = { coroutineScope.launch { triggerGameOfTheWeek() } },
            ),
            ButtonItem(
                key = itemKey("profile_picture_campaign"),
                title = "Trigger elo+ CC",
                onClick = { coroutineScope.launch { triggerEloPlusCc() } },
            ),
            ButtonItem(
                key = itemKey("reset_news_read_time"),
                title = "Reset News Read Time",
                onClick = { coroutineScope.launch { resetNewsReadTime() } },
            ),
            ButtonItem(
                key = itemKey("accounttransfer"),
                title = "Show Account Transfer",
                onClick = { applicationScope.launch { showAccountTransfer() } },
            ),
            ButtonItem(
                key = itemKey("jewels_reward"),
                title = "Show Jewels Reward",
                onClick = { applicationScope.launch { showJewelsReward() } },
            ),
            ButtonItem(
                key = itemKey("jewels_reward_progress"),
                title = "Show Jewels Reward Progress",
                onClick = { applicationScope.launch { showJewelsRewardProgress() } },
            ),
            ButtonItem(
                key = itemKey("daily_jewels"),
                title = "Show Daily Jewels",
                onClick = { applicationScope.launch { showDailyJewels() } },
            ),
            ButtonItem(
                key = itemKey("daily_puzzles_finished"),
                title = "Show Daily Puzzles Finished",
                onClick = { applicationScope.launch { showDailyPuzzlesFinished() } },
            ),
            ButtonItem(
                key = itemKey("show_tournament_match_test"),
                title = "Show Tournament Match Test",
                onClick = { navigator.navigate(ScreenName.TournamentMatchTest) },
            ),
            ButtonItem(
                key = itemKey("show_fullscreen_game"),
                title = "Show Puzzle Match Finished",
                onClick = { applicationScope.launch { showPuzzleMatchFinished() } },
            ),
            ButtonItem(
                key = itemKey("show_game_card_results"),
                title = "Show Game Results",
                onClick = { coroutineScope.launch { showGameResults() } },
            ),
            ButtonItem(
                key = itemKey("show_player_introduction"),
                title = "Show Player Introduction",
                onClick = { applicationScope.launch { showPlayerIntroduction() } },
            ),
            ButtonItem(
                key = itemKey("show_player_joined"),
                title = "Show Player Joined",
                onClick = { applicationScope.launch { showPlayerJoined() } },
            ),
            ButtonItem(
                key = itemKey("delete_profile_picture"),
                title = "Delete Profile Picture",
                onClick = { applicationScope.launch { deleteProfilePicture() } },
            ),
            ButtonItem(
                key = itemKey("reset_advertisement"),
                title = "Reset Advertisement",
                onClick = { get<Advertisement>().reset() },
            ),
            ButtonItem(
                key = itemKey("trigger_ad_break_popup"),
                title = "Trigger Ad Break Popup",
                onClick = { applicationScope.launch { triggerAdBreakPopup() } },
            ),
            ButtonItem(
                key = itemKey("show_ad_debug_menu"),
                title = "Show Ad Debug Menu",
                onClick = { applicationScope.launch { showAdDebugMenu() } },
            ),
            ButtonItem(
                key = itemKey("reset_connection_tooltips"),
                title = "Reset Player Connections",
                onClick = {
                    settings.putInt("connection_tooltip_step", 0)
                    get<PlayerConnectionsManager>().reset()
                    get<SnackbarManager>().show("Player Connections resetted")
                },
            ),
            ButtonItem(
                key = itemKey("reset_game_bookmarks"),
                title = "Reset Game Bookmarks",
                onClick = { coroutineScope.launch { resetGameBookmarks() } },
            ),
            ButtonItem(
                key = itemKey("proactive_friendship"),
                title = "Pro-Active Friendship",
                onClick = { applicationScope.launch { proactiveFriendship() } },
            ),
            ButtonItem(
                key = itemKey("lock_lanes"),
                title = "Lock all lanes",
                onClick = { applicationScope.launch { lockAllLanes() } },
            ),
            ButtonItem(
                key = itemKey("unlock_game_of_the_week_lane"),
                title = "Unlock GoW Lane",
                onClick = {
                    unlockLane(UnlockedLane.GameOfTheWeek)
                    snackbarManager.show("lane unlocked")
                },
            ),
            ButtonItem(
                key = itemKey("unlock_friends_lane"),
                title = "Unlock Invitation Bonus Lane",
                onClick = {
                    unlockLane(UnlockedLane.Unknown("RegularTournaments"))
                },
            ),
            ButtonItem(
                key = itemKey("clear_recents"),
                title = "Clear Recent Opponents",
                onClick = { applicationScope.launch { clearRecentOpponents() } },
            ),
            ButtonItem(
                key = itemKey("goto_loading"),
                title = "Show EloPlusTickets Reward",
                onClick = { applicationScope.launch { showEloPlusTicketsReward() } },
            ),
            ButtonItem(
                key = itemKey("subscription"),
                title = "Show Subscription",
                onClick = { applicationScope.launch { showSubscription() } },
            ),
            ButtonItem(
                key = itemKey("welcome_offer"),
                title = "Create Welcome Offer",
                onClick = { applicationScope.launch { createWelcomeOffer() } },
            ),
            ButtonItem(
                key = itemKey("welcome_offer_popup"),
                title = "Show Welcome Offer Popup",
                onClick = { applicationScope.launch { showWelcomeOfferPopup() } },
            ),
        )
        return items
    }

    /**
     * Returns at once because the update runs on applicationScope and so is not tied to the
     * settings screen.
     */
    private fun unlockLane(lane: UnlockedLane) {
        applicationScope.launch {
            val user = actorManager.actorUser()

            // Get the currently unlocked lanes, or none if the user has no settings
            val currentSettings = user.settings
            // A user without settings is treated as having no unlocked lanes, so the update starts
            // from an empty set.
            val currentUnlockedLanes: Set<UnlockedLane> = currentSettings?.unlockedLanes ?: emptySet()

            // Add the unlocked lane
            val unlockedLanes = currentUnlockedLanes + lane

            // Create the settings update with the unlocked lane
            val updatedActions = listOf<UserSettingsAction>(
                UserSettingsAction.UpdateUnlockedLanes(
                    newUnlockedLanes = unlockedLanes
                )
            )

            // Update user settings
            actorManager.updateSettings(updatedActions)
            // Shown only after updateSettings returns, so no snackbar appears if that call throws.
            get<SnackbarManager>().show("lane unlocked")
        }
    }

    /**
     * Requests the activity restart and then ends the process. The restart must be requested first
     * because nothing after exitProcess runs.
     */
    private fun restartApp() {
        // Get the EloActivity instance and trigger a restart
        val activity = get<EloActivity>()
        // Resolved from Koin at call time rather than through the eloActivity field.
        activity.restart()
        // Terminates the process with status 0 and never returns.
        exitProcess(0)
    }
}

/**
 * The key is the value itself, so equal values always give equal keys.
 */
internal fun itemKey(value: String): String {
	return value
}
