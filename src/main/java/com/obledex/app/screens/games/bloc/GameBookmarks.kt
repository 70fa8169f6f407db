/*
 * Works out which game bookmark slots a user may change and builds the slot list shown for them.
 * Every time check compares the age of a bookmark's creationDate with the configured cooldown, so
 * createState, isLocked, lockedRemaining and editBookmark agree on when a slot is locked.
 * createSlots looks up each bookmark's package through GamePackageManager, then pads the list with
 * add, premium and all-games items. editBookmark either opens the favorite-game picker and waits
 * for its result, or shows a dialog with the days left on the lock. Dependencies are resolved from
 * Koin on first use.
 */
package com.obledex.app.screens.games.bloc

import android.content.Context
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.GameSlotItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class GameBookmarks : KoinComponent, com.obledex.app.core.business.user.GameBookmarks {

    /**
     * Result of createState: Premium is never locked, Basic carries the cooldown in whole days,
     * and Locked carries the time left before the newest bookmark leaves its cooldown.
     */
    sealed class State {

        object Premium : State()

        data class Basic(val changeIntervalInDays: Int) : State()

        data class Locked(val remaining: Duration) : State()
    }

    companion object {

        /**
         * Slot counts per tier; createSlots pads the list with Add items up to these sizes.
         */
        const val BASIC_BOOKMARK_COUNT = 3

        const val ELO_PLUS_BOOKMARK_COUNT = 5
    }

    /**
     * The same cooldown that every check in this class uses, exposed through the interface.
     */
    override val cooldownInternal: Duration
        get() = configuration.cooldownIntervalDuration

    private val configManager: ConfigManager by inject()

    private val gamePackageManager: GamePackageManager by inject()

    /**
     * Read once on first use and then kept for this instance; falls back to a default
     * GameBookmarks section when the configuration has none.
     */
    private val configuration by lazy { configManager.appConfiguration().gameBookmarks ?: AppConfiguration.GameBookmarks() }

    fun createState(actorUser: User): State = when {
        actorUser.premium -> State.Premium
        else -> {
            val lastBookmark = actorUser.gameBookmarks?.maxByOrNull { it.creationDate.time }
            // Null when the user has no bookmarks, which leads to Basic; clamped at zero so a
            // creationDate ahead of the device clock counts as just created.
            val timeSinceLastChange =
                lastBookmark?.creationDate?.time?.let { EloClock.currentTimeMillis() - it }?.coerceAtLeast(0)?.milliseconds

            when {
                // With a 7-day cooldown, a newest bookmark made 2 days ago gives Locked(5 days);
                // one made 8 days ago gives Basic(7).
                timeSinceLastChange != null && timeSinceLastChange < configuration.cooldownIntervalDuration -> State.Locked(configuration.cooldownIntervalDuration - timeSinceLastChange)
                else -> State.Basic(configuration.cooldownIntervalDuration.inWholeDays.toInt())
            }
        }
    }

    /**
     * Only Default bookmarks can be locked; a bookmark of any other type returns false whatever
     * its age.
     */
    override fun isLocked(bookmark: GameBookmark): Boolean {
        val timeSinceLastChange = (EloClock.currentTimeMillis() - bookmark.creationDate.time).coerceAtLeast(0).milliseconds

        return bookmark.type == GameBookmarkType.Default && timeSinceLastChange < configuration.cooldownIntervalDuration
    }

    /**
     * Cooldown minus the clamped age: a bookmark made 30 hours ago under a 2-day cooldown gives 18
     * hours.
     */
    override fun lockedRemaining(bookmark: GameBookmark): Duration {

        val timeSinceLastChange = (EloClock.currentTimeMillis() - bookmark.creationDate.time).coerceAtLeast(0).milliseconds

        return configuration.cooldownIntervalDuration - timeSinceLastChange
    }

    suspend fun createSlots(actorUser: User, withExtraItems: Boolean = true): List<GameSlotItem> {
        val items = ArrayList<GameSlotItem>(BASIC_BOOKMARK_COUNT + 3)

        val plusCount = if (actorUser.premium) ELO_PLUS_BOOKMARK_COUNT else BASIC_BOOKMARK_COUNT

        // Packages that cannot be resolved are dropped before indexing, so Bookmark indices run
        // without gaps from 0.
        items.addAll(
            actorUser.gameBookmarks
                ?.limit(plusCount)
                ?.map {
                    it.packageId
                }?.mapNotNull {
                    gamePackageManager.gamePackage(it)
                }?.mapIndexed { index, game ->
                    GameSlotItem.Bookmark(
                        index, game
                    )
                }.orEmpty()
        )

        when {
            actorUser.premium -> {
                while (items.size < ELO_PLUS_BOOKMARK_COUNT) {
                    items += GameSlotItem.Add(items.size)
                }

                if (withExtraItems) {
                    items += GameSlotItem.AllGames(ELO_PLUS_BOOKMARK_COUNT, true)
                }
            }
            else -> {
                // Example: a basic user with bookmarks A and B, where only A resolves, gets
                // Bookmark(0), Add(1), Add(2), and then the three extra items below.
                while (items.size < BASIC_BOOKMARK_COUNT) {
                    items += GameSlotItem.Add(items.size)
                }

                // With withExtraItems false, only bookmark and Add slots are returned.
                if (withExtraItems) {
                    items.add(GameSlotItem.Premium(4))
                    items.add(GameSlotItem.Premium(5))
                    items.add(GameSlotItem.AllGames(ELO_PLUS_BOOKMARK_COUNT, false))
                }
            }
        }

        return items
    }

    suspend fun editBookmark(actorUser: User, index: Int) {
        // An index out of range gives null, which sends the call to the picker.
        val gameBookmark = actorUser.gameBookmarks?.getOrNull(index)

        val timeSinceLastChange = (gameBookmark?.creationDate?.time?.let { EloClock.currentTimeMillis() - it })?.coerceAtLeast(0)?.milliseconds

        val isLocked = timeSinceLastChange != null && timeSinceLastChange < configuration.cooldownIntervalDuration

        // The dialog path is taken only for a non-premium user whose existing non-Temporary
        // bookmark is still inside its cooldown; every other case goes to the picker.
        val replaceBookmark = gameBookmark != null && gameBookmark.type != GameBookmarkType.Temporary && !actorUser.premium && isLocked

        if (gameBookmark == null || !replaceBookmark) {
            selectFavoriteGame(index)
        } else {
            // A locked bookmark cannot be replaced yet; tell the user how long the lock lasts
            val context: Context = get()

            // If the package cannot be resolved, no dialog is shown.
            val gamePackage = gamePackageManager.gamePackage(gameBookmark.packageId) ?: return

            val alertDialog = alertDialog {
                this.setTitle(context.getString(R.string.game_bookmarks_replace_game_headline, gamePackage.name))
                // inWholeDays truncates, so 1 day 20 hours left shows as 1 day.
                val remainingDays = lockedRemaining(gameBookmark).inWholeDays.toInt()
                this.setMessage(
                    context.getString(R.string.game_bookmarks_actor_locked) + " ${
                        context.resources.getQuantityString(R.plurals.future_time_unit_days,
                            remainingDays,
                            remainingDays
                        )
                    }"
                )
                this.setPositiveButton(
                    button {
                        setLabel("OK")
                        setListener { it.dismiss() }
                    }
                )
            }

            get<DialogManager>().show(alertDialog)
        }
    }

    private suspend fun selectFavoriteGame(
        index: Int, suggestions: Set<String>? = null,
    ): String? {
        // Starts at Initial so that "no result yet" can be told apart from the screen's answer.
        val result = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
        val args = GameStartArgs.SelectFavoriteGame(
            index = index,
            type = GameBookmarkType.Temporary,
            suggestions = suggestions
        )

        val logger = EloLogger()

        navigation.navigate(ScreenName.GameStart, args, result)

        // A MutableStateFlow never completes, so this suspends until GameStart writes a
        // non-Initial value; any result other than FavoriteGameSelected returns null.
        return result.firstOrNull { it !is NavigationResult.Initial }.let {
            when (it) {
                is GameStartResult.FavoriteGameSelected -> {
                    logger.debug { "selected game ${it.gameId}" }
                    it.gameId
                }
                else -> {
                    logger.debug { "no game selected" }
                    null
                }
            }
        }
    }

    /**
     * Resolved from Koin the first time selectFavoriteGame uses it.
     */
    private val navigation: EloNavigation by inject()
}
