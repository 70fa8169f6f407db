/*
 * Builds the developer settings rows: switches backed by Settings keys, and buttons that each
 * start one debug action, many of them helper functions or classes that receive this instance. A
 * screen hands in its rebuild callback through setRebuildCallback and then calls build with its
 * coroutine scope. Switch clicks write Settings and call that callback, so the list is rebuilt
 * with fresh checked states. Button actions run either in the screen's coroutine scope or in the
 * ApplicationScope from Koin. Helpers reach shared dependencies through the internal fields.
 */
package com.obledex.app.application

import android.content.Context
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.UserSettingsAction
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.customcard.CustomCardManager
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.OfferArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.models.SwitchItem
import com.obledex.app.core.models.list.ButtonItem
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.actorsettings.DeveloperSettings
import com.obledex.app.feature.shop.ShopOfferNames
import com.obledex.app.game.playerconnection.PlayerConnectionsManager
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Also a KoinComponent, so the actions here and in the helpers can call get<T>() for dependencies
 * not held in a field, such as Advertisement or PlayerConnectionsManager.
 */
class EloDeveloperSettings : DeveloperSettings, KoinComponent {

    /**
     * Fields filled with get() are resolved while the object is constructed, so each of these
     * types must already be bound in Koin at that point, or construction fails.
     */
    internal val application: EloApplication = get()
    internal val navigator: EloNavigation = get()
    internal val applicationScope = get<ApplicationScope>()
    internal val actorManager: ActorManager = get()
    /**
     * Fields with by inject() are resolved lazily on first access and then kept, so a missing
     * binding only surfaces when a row that uses them is built or clicked.
     */
    internal val snackbarManager: SnackbarManager by inject()
    internal val customCardManager: CustomCardManager by inject()
    internal val context: Context by inject()
    internal val settings: Settings by inject()
    internal val eloActivity: EloActivity = get()

    /**
     * Starts as a no-op, so toggles clicked before setRebuildCallback still write Settings but
     * leave the shown checked state stale until the next build.
     */
    private var rebuild: () -> Unit = {}

    /**
     * Replaces any earlier callback; only the latest one is called by the switch handlers.
     */
    override fun setRebuildCallback(rebuild: () -> Unit) {
        this.rebuild = rebuild
    }

    /**
     * Returns a new list on each call. Every isChecked is read from Settings at that moment, so a
     * switch's state only changes on screen when build runs again.
     */
    override suspend fun build(coroutineScope: CoroutineScope): List<Any> {
        // The premium switch passes the new checked value to its helper, while the other switches
        // use onClicked and toggle by reading the stored value again, with the same default used
        // for isChecked. Example: with use_match_command_queue never written, the row shows
        // checked (default true); a click reads true, writes false, and rebuild shows it
        // unchecked. Buttons launched in applicationScope are not tied to the coroutineScope given
        // here. Compose Test, Tournament Match Test, Reset Advertisement and Reset Player
        // Connections run directly in the click handler.
        val items = listOf(
            SwitchItem(
                id = itemKey("premium"),
                label = context.getString(R.string.settings_developer_premium),
                isChecked = settings.isPremium,
                onCheckedChange = { coroutineScope.launch { EloDeveloperSettingsUpdatePremium(this@EloDeveloperSettings, premium = it)() } },
            ),
            SwitchItem(
                id = itemKey("ignore_preview_dates"),
                label = "Ignore Preview Dates",
                isChecked = settings.ignorePreviewDates,
                onClicked = {
                    settings.ignorePreviewDates = !settings.ignorePreviewDates
                    rebuild()
                },
            ),
            SwitchItem(
                id = itemKey("use_match_command_queue"),
                label = "Use Match Command Queue",
                isChecked = settings.getBoolean("use_match_command_queue", true),
                onClicked = {
                    settings.putBoolean(
                        "use_match_command_queue",
                        !settings.getBoolean("use_match_command_queue", true)
                    )
                    rebuild()
                },
            ),
            SwitchItem(
                id = itemKey("show_ad_time_units"),
                label = "Show Ad Time Units",
                isChecked = settings.getBoolean("show_ad_time_units", false),
                onClicked = {
                    settings.putBoolean(
                        "show_ad_time_units",
                        !settings.getBoolean("show_ad_time_units", false)
                    )
                    rebuild()
                },
            ),

            ButtonItem(
                id = itemKey("invalidate_session"),
                label = "Invalidate Session",
                onClicked = { applicationScope.launch { ResetConnectionAndSession(this@EloDeveloperSettings).run() } },
            ),
            ButtonItem(
                id = itemKey("Compose Test Screen"),
                label = "Compose Test Screen",
                onClicked = { navigator.navigate(ScreenName.ComposeTest) },
            ),
            ButtonItem(
                id = itemKey("ping"),
                label = "Ping",
                onClicked = { applicationScope.launch { pingSession() } },
            ),
            ButtonItem(
                id = itemKey("refresh_matches"),
                label = "Refresh Matches",
                onClicked = { applicationScope.launch { refreshMatches() } },
            ),
            ButtonItem(
                id = itemKey("reload_game_packages"),
                label = "Reload Game Packages",
                onClicked = { applicationScope.launch { forceReloadGamePackages() } },
            ),
            ButtonItem(
                id = itemKey("clear_user_cache"),
                label = "Clear User Cache",
                onClicked = { applicationScope.launch { clearUserCache() } },
            ),
            ButtonItem(
                id = itemKey("test_cards"),
                label = "Create Test Cards",
                onClicked = { applicationScope.launch { spawnTestCards() } },
            ),
            ButtonItem(
                id = itemKey("test_game_cards"),
                label = "Create 10 Game Cards",
                onClicked = { applicationScope.launch { startRandomMatches() } },
            ),
            ButtonItem(
                id = itemKey("reset_cc_campaigns"),
                label = "Reset CC Campaigns",
                onClicked = { applicationScope.launch { EloDeveloperSettingsResetCampaigns(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("patchnotes"),
                label = "Trigger Patch Notes",
                onClicked = { coroutineScope.launch { EloDeveloperSettingsPatchNotes(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("app_rating_campaign"),
                label = "Trigger Game of the Week",
                onClicked = { coroutineScope.launch { triggerGameOfTheWeek() } },
            ),
            ButtonItem(
                id = itemKey("profile_picture_campaign"),
                label = "Trigger elo+ CC",
                onClicked = { coroutineScope.launch { EloDeveloperSettingsEloPlus(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("reset_news_read_time"),
                label = "Reset News Read Time",
                onClicked = { coroutineScope.launch { EloDeveloperSettingsMarkNewsUnread(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("accounttransfer"),
                label = "Show Account Transfer",
                onClicked = { applicationScope.launch { EloDeveloperSettingsAccountTransfer(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("jewels_reward"),
                label = "Show Jewels Reward",
                onClicked = { applicationScope.launch { EloDeveloperSettingsJewelsReward(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("jewels_reward_progress"),
                label = "Show Jewels Reward Progress",
                onClicked = { applicationScope.launch { EloDeveloperSettingsTournaments(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("daily_jewels"),
                label = "Show Daily Jewels",
                onClicked = { applicationScope.launch { OpenCollectDailyJewelsReward(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("daily_puzzles_finished"),
                label = "Show Daily Puzzles Finished",
                onClicked = { applicationScope.launch { OpenFinishedDailyPuzzles(this@EloDeveloperSettings)() } },
            ),
            ButtonItem(
                id = itemKey("show_tournament_match_test"),
                label = "Show Tournament Match Test",
                onClicked = { navigator.navigate(ScreenName.TournamentMatchTest) },
            ),
            ButtonItem(
                id = itemKey("show_fullscreen_game"),
                label = "Show Puzzle Match Finished",
                onClicked = { applicationScope.launch { OpenPuzzleMatchResults(this@EloDeveloperSettings)() } },
            ),
            // Not built: its action needs DebugGameHelper, another version's code that is not in the build.
            // ButtonItem(
            //     id = itemKey("show_game_card_results"),
            //     label = "Show Game Results",
            //     onClicked = { coroutineScope.launch { ShowDebugMatchOffer(this@EloDeveloperSettings)() } },
            // ),
            // Not built: its action needs DebugGameHelper, another version's code that is not in the build.
            // ButtonItem(
            //     id = itemKey("show_player_introduction"),
            //     label = "Show Player Introduction",
            //     onClicked = { applicationScope.launch { ShowDebugPlayerIntroduction()() } },
            // ),
            // Not built: its action needs DebugGameHelper, another version's code that is not in the build.
            // ButtonItem(
            //     id = itemKey("show_player_joined"),
            //     label = "Show Player Joined",
            //     onClicked = { applicationScope.launch { showPlayerJoinedAction() } },
            // ),
            ButtonItem(
                id = itemKey("delete_profile_picture"),
                label = "Delete Profile Picture",
                onClicked = { applicationScope.launch { deleteProfilePictureAction(this@EloDeveloperSettings) } },
            ),
            ButtonItem(
                id = itemKey("reset_advertisement"),
                label = "Reset Advertisement",
                onClicked = { get<Advertisement>().reset() },
            ),
            ButtonItem(
                id = itemKey("trigger_ad_break_popup"),
                label = "Trigger Ad Break Popup",
                onClicked = { applicationScope.launch { triggerAdvertisementAction(this@EloDeveloperSettings) } },
            ),
            ButtonItem(
                id = itemKey("show_ad_debug_menu"),
                label = "Show Ad Debug Menu",
                onClicked = { applicationScope.launch { showDebugMenuAction(this@EloDeveloperSettings) } },
            ),
            ButtonItem(
                id = itemKey("reset_connection_tooltips"),
                label = "Reset Player Connections",
                onClicked = {
                    settings.putInt("connection_tooltip_step", 0)
                    get<PlayerConnectionsManager>().reset()
                    get<SnackbarManager>().show("Player Connections resetted")
                },
            ),
            ButtonItem(
                id = itemKey("reset_game_bookmarks"),
                label = "Reset Game Bookmarks",
                onClicked = { coroutineScope.launch { resetBookmarksAction(this@EloDeveloperSettings) } },
            ),
            ButtonItem(
                id = itemKey("proactive_friendship"),
                label = "Pro-Active Friendship",
                onClicked = { applicationScope.launch { inviteFriendAction(this@EloDeveloperSettings) } },
            ),
            ButtonItem(
                id = itemKey("lock_lanes"),
                label = "Lock all lanes",
                onClicked = { applicationScope.launch { resetUnlockedLanesAction(this@EloDeveloperSettings) } },
            ),
            ButtonItem(
                id = itemKey("unlock_game_of_the_week_lane"),
                label = "Unlock GoW Lane",
                onClicked = {
                    unlockLane(UnlockedLane.GameOfTheWeek)
                },
            ),
            ButtonItem(
                id = itemKey("unlock_friends_lane"),
                label = "Unlock Invitation Bonus Lane",
                onClicked = {
                    unlockLane(UnlockedLane.Unknown("RegularTournaments"))
                },
            ),
            ButtonItem(
                id = itemKey("clear_recents"),
                label = "Clear Recent Opponents",
                onClicked = { applicationScope.launch { ClearRecentOpponents(this@EloDeveloperSettings).run() } },
            ),
            ButtonItem(
                id = itemKey("goto_loading"),
                label = "Show EloPlusTickets Reward",
                onClicked = { applicationScope.launch { OpenPoolMatchReward(this@EloDeveloperSettings).run() } },
            ),
            ButtonItem(
                id = itemKey("subscription"),
                label = "Show Subscription",
                onClicked = { applicationScope.launch { OpenSubscription(this@EloDeveloperSettings).run() } },
            ),
            ButtonItem(
                id = itemKey("welcome_offer"),
                label = "Create Welcome Offer",
                onClicked = { applicationScope.launch { GrantWelcomeOffer(this@EloDeveloperSettings).run() } },
            ),
            ButtonItem(
                id = itemKey("welcome_offer_popup"),
                label = "Show Welcome Offer Popup",
                onClicked = { applicationScope.launch { showWelcomeOfferPopup() } },
            ),
        )
        // Reset Player Connections writes connection_tooltip_step 0 and resets
        // PlayerConnectionsManager synchronously on the click, then shows a snackbar from a fresh
        // Koin lookup rather than from the snackbarManager field. The two lane buttons hand
        // UnlockedLane.GameOfTheWeek and UnlockedLane.Unknown("RegularTournaments") to unlockLane,
        // which does its own launch.
        return items
    }

    /**
     * Puts the card of the current game of the week on the stack again, even one already seen,
     * and opens the stack. Without a current game of the week (its lane locked) no card comes.
     */
    private fun triggerGameOfTheWeek() {
        // The campaign parameters come from ChallengeManager.gameOfTheWeek(), looked up in Koin at
        // each click.
        customCardManager.triggerCampaign(campaignId = "game-of-the-week", parameters = get<ChallengeManager>().gameOfTheWeek())
        // Navigation to the card stack happens whether or not a card was added.
        navigator.navigate(screenName = ScreenName.CardStack)
    }

    /**
     * Opens the welcome offer's popup as PresentOfferUseCase does when its time comes; the offer
     * is the one that "Create Welcome Offer" made.
     */
    private fun showWelcomeOfferPopup() {
        // The paywall type is passed as its enum name string, together with the offer name, and
        // opened in the Popup navigation host.
        navigator.navigate(
            ScreenName.Offer,
            OfferArgs(PaywallType.JewelsWelcome.name, ShopOfferNames.WelcomeOffer),
            host = NavigationHost.Popup,
        )
    }

    /**
     * Adds one lane to the user's unlocked lanes, saves the whole resulting set as a single
     * UpdateUnlockedLanes action, and then shows a snackbar. It returns at once; the work runs in
     * applicationScope.
     */
    private fun unlockLane(lane: UnlockedLane) {
        applicationScope.launch {
            // The user and its settings are fetched inside the coroutine, at the time of the
            // click, not at build time.
            val user = actorManager.actorUser()

            // Get the currently unlocked lanes, or none if the user has no settings
            val currentSettings = user.settings
            // Null settings count as no unlocked lanes. Set union drops duplicates:
            // {GameOfTheWeek} plus GameOfTheWeek stays {GameOfTheWeek}, while {} plus
            // GameOfTheWeek gives {GameOfTheWeek}. The full set is sent rather than just the new
            // lane.
            val currentUnlockedLanes: Set<UnlockedLane> = currentSettings?.unlockedLanes ?: emptySet()

            // Add the unlocked lane
            val unlockedLanes = currentUnlockedLanes + lane

            // Create the settings update with the unlocked lane
            val updatedActions = listOf<UserSettingsAction>(
                UserSettingsAction.UpdateUnlockedLanes(
                    unlockedLanes = unlockedLanes
                )
            )

            // Update user settings
            actorManager.updateSettings(updatedActions)
            // Shown after updateSettings returns; if the update throws, the coroutine ends without
            // this message.
            get<SnackbarManager>().show("lane unlocked")
        }
    }

    private fun restartApp() {
        // Get the EloActivity instance and trigger a restart
        val activity = get<EloActivity>()
        activity.restart()
        exitProcess(0)
    }
}

/**
 * Returns the string unchanged, so each row id is the literal passed in: itemKey("ping") is
 * "ping", and itemKey("Compose Test Screen") keeps its spaces.
 */
internal fun itemKey(value: String): String {
	return value
}
