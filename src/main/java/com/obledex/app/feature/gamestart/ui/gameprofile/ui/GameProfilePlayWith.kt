/*
 * Builds the "play with" part of a game profile's lazy list from a loaded state. Items are added
 * in a fixed order: optional banners, an optional divider, pool matches, an always-present
 * new-match block with opponent buttons, and an optional active puzzle. User actions leave mostly
 * as GameProfileEvent values passed to onEvent. The bookmark banner is the exception and navigates
 * itself through an injected EloNavigation. Opponent buttons spin while the state's job is
 * CreatingMatch for that exact player instance. The private composables fill PlayWithButton with
 * an image, a text column and, for friends, a chevron.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ReplaceGameBookmarkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.common.GameStartOnlineCount
import com.obledex.app.feature.gamestart.ui.common.PlayWithButton
import com.obledex.app.feature.gamestart.ui.common.PlayWithButtonDefaults
import com.obledex.app.feature.gamestart.ui.common.PlayWithDefaults
import com.obledex.app.feature.gamestart.ui.common.rememberChooseGameLanguage
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileEvent
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileState
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileViewModel
import com.obledex.app.feature.tournament.ui.common.ActivePuzzle
import com.obledex.app.ui.assets.AssetUris

import java.util.Date

import org.koin.compose.koinInject

/**
 * Adds items to the receiving LazyListScope, each with a fixed string key; keys must stay unique
 * within the list, so a new item needs its own key. poolMatchId is only handed on to PoolMatches.
 * The function only reads state; every change goes back through onEvent or navigation.
 */
internal fun LazyListScope.playWithItems(
    state: GameProfileState.Loaded,
    onEvent: (GameProfileEvent) -> Unit,
    poolMatchId: String?
) {
    // The divider is only shown when there are matches and none of the banners is shown
    var hasDivider = state.totalMatchCount != 0

    // If the package has no start date, the banner is given the current date instead.
    if (state.withPreviewBanner) {
        item(
            key = "game_preview_banner"
        ) {
            GamePreviewBanner(
                actorIsEloPlus = state.actor.premium,
                gameName = state.gamePackage.name,
                startDate = state.gamePackage.startDate ?: Date()
            )
        }
        // Each banner clears the divider flag after adding its item. For example, with
        // totalMatchCount 3 and only the preview banner on, no divider item is added.
        hasDivider = false
    }

    if (state.withSetBookmarkBanner) {
        item(
            key = "set_game_bookmark_banner"
        ) {
            // The navigator is resolved inside the item's content, so it is only injected while
            // this banner is composed.
            val navigation = koinInject<EloNavigation>()
            // The click opens the bookmark replacement screen for this game's id with no challenge
            // id.
            SetGameBookmarkBanner(
                gameName = state.gamePackage.name,
                onClick = {
                    navigation.navigate(
                        screenName = ScreenName.ReplaceGameBookmark,
                        args = ReplaceGameBookmarkArgs(
                            favoredGameId = state.gamePackage.id,
                            challengeId = null
                        )
                    )
                }
            )
        }
        hasDivider = false
    }

    if (state.withActiveMatchesBanner) {
        item(
            key = "active_matches_banner"
        ) {
            ActiveMatchesBanner(
                gameId = state.gamePackage.id,
                count = state.activeMatches,
                modifier = Modifier
                    .fillMaxWidth()
            )
        }
        hasDivider = false
    }

    // Both conditions are needed; if the flag is set but contentLanguage is null, no banner is
    // added and hasDivider keeps its earlier value.
    if (state.withGameLanguageBanner && state.contentLanguage != null) {
        item(
            key = "game_language"
        ) {
            // The chooser is remembered per item and opened by setting its value to true; a picked
            // language goes back as a ChangeLanguage event.
            val chooseGameLanguage = rememberChooseGameLanguage(
                gameName = state.gamePackage.name,
                languages = state.gamePackage.contentLanguages,
                onClick = { language ->
                    onEvent(GameProfileEvent.ChangeLanguage(language))
                }
            )

            GameLanguageBanner(
                language = state.contentLanguage,
                onClick = {
                    chooseGameLanguage.value = true
                }
            )
        }
        hasDivider = false
    }

    // Reached only with a nonzero match count and none of the four banners added.
    if (hasDivider) {
        item(
            key = "divider",
            content = { EloDivider() }
        )
    }

    if (state.withPoolMatches) {
        item(
            key = "pool_matches"
        ) {
            PoolMatches(
                state = state,
                onEvent = onEvent,
                poolMatchId = poolMatchId,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 15.dp)
            )
        }
    }

    // This item is always added, whatever the flags, so the list always offers a way to start a
    // match.
    item(
        key = "new_match"
    ) {
        val itemSpacing = PlayWithDefaults.itemSpacing(LocalWindowSizeClass.current)

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Without pool matches the first-start headline is shown, otherwise the new-match
            // headline.
            Text(
                text = stringResource(
                    id = if (!state.withPoolMatches) R.string.game_profile_start_first_start_headline
                    else R.string.game_profile_start_new_match
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 15.dp),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.subtitle1,
                textAlign = TextAlign.Center
            )

            PlayWithFriends(
                loaded = state,
                onClick = {
                    onEvent(GameProfileEvent.PlayWithFriends)
                }
            )

            // Each opponent button appears only when that player is present. The spinner uses
            // reference equality (===), so it turns only for the same player object the job was
            // started with, not for an equal copy.
            state.players.randomOpponent?.let { opponent ->
                PlayWithCommunity(
                    random = opponent,
                    modifier = Modifier
                        .padding(top = itemSpacing),
                    creatingMatch = (state.job as? GameProfileViewModel.Job.CreatingMatch)?.player === opponent,
                    onClick = {
                        onEvent(GameProfileEvent.PlayWith(opponent))
                    }
                )
            }

            state.players.trainer?.let { trainer ->
                PlayWithTrainer(
                    modifier = Modifier
                        .padding(top = itemSpacing),
                    creatingMatch = (state.job as? GameProfileViewModel.Job.CreatingMatch)?.player === trainer,
                    onClick = {
                        onEvent(GameProfileEvent.PlayWith(trainer))
                    }
                )
            }

            // The NPC player reuses the trainer button but passes its NPC data, which supplies the
            // avatar and subline instead of the bundled bot texts.
            state.players.npc?.let { npc ->
                PlayWithTrainer(
                    modifier = Modifier
                        .padding(top = itemSpacing),
                    creatingMatch = (state.job as? GameProfileViewModel.Job.CreatingMatch)?.player === npc,
                    npc = npc.npc,
                    onClick = {
                        onEvent(GameProfileEvent.PlayWith(npc))
                    }
                )
            }
        }
    }

    // Each of the divider, headline and puzzle gets its top padding or horizontal and vertical
    // padding here. The headline asks to play on when the puzzle has progress, otherwise to try
    // it.
    state.activePuzzle?.let { puzzle ->
        item(
            key = "active_puzzle"
        ) {
            EloDivider(
                modifier = Modifier
                    .padding(top = 15.dp)
            )

            Text(
                text = if (puzzle.hasProgress) stringResource(R.string.game_profile_play_active_puzzle)
                else stringResource(R.string.game_profile_try_active_puzzle),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                style = EloTheme.typography.subtitle1,
                textAlign = TextAlign.Center
            )

            ActivePuzzle(
                result = puzzle
            )
        }
    }
}

@Composable
private fun PlayWithFriends(
    loaded: GameProfileState.Loaded,
    onClick: () -> Unit
) {
    // Unlike the other buttons, no spinning flag is passed, so this button shows no progress while
    // a match is being created; its cost comes from the state.
    PlayWithButton(
        onClick = onClick,
        cost = loaded.playWithFriendsCost
    ) {
        EloImage(
            data = AssetUris.placeholders.groupsDefault,
            modifier = Modifier
                .size(
                    size = PlayWithButtonDefaults.iconSize(
                        windowSizeClass = LocalWindowSizeClass.current
                    )
                )
        )

        // weight(1f) gives the text column the space left after the fixed-size image and the 24 dp
        // chevron, keeping the chevron at the end.
        Column(
            modifier = Modifier
                .padding(start = 15.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.game_profile_with_friends),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.body2
            )

            // The player range comes from the game package, with a space and the localized word
            // for players appended as the suffix.
            PlayerCount(
                minPlayerCount = loaded.gamePackage.minPlayerCount,
                maxPlayerCount = loaded.gamePackage.maxPlayerCount,
                fontWeight = FontWeight.Normal,
                suffix = " " + stringResource(R.string.game_profile_players)
            )
        }

        Icon(
            painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_chevron_right),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp),
            tint = EloTheme.colors.contentColor
        )
    }
}

@Composable
private fun PlayWithCommunity(
    random: GameStartPlayer.Random,
    modifier: Modifier = Modifier,
    creatingMatch: Boolean = false,
    onClick: () -> Unit
) {
    // The online count is collected as Compose state, so this button recomposes whenever the
    // manager's count changes.
    val onlineStatusManager = koinInject<OnlineStatusManager>()
    val onlineCount by onlineStatusManager.onlineCount.collectAsState()

    // The spinner and the cost both come from the random opponent passed in, so the button
    // reflects that player's entry fee.
    PlayWithButton(
        onClick = onClick,
        modifier = modifier,
        spinning = creatingMatch,
        cost = random.cost
    ) {
        Avatar(
            url = "file:///android_asset/avatars/avatarrandom.png",
            modifier = Modifier
                .size(
                    size = PlayWithButtonDefaults.iconSize(
                        windowSizeClass = LocalWindowSizeClass.current
                    )
                )
        )

        Column(
            modifier = Modifier
                .padding(start = 15.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.game_profile_with_community),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.body2
            )

            // The collected count is converted to Int before display, using the game profile's own
            // online-count text.
            GameStartOnlineCount(
                onlineCount = onlineCount.toInt(),
                onlineColor = EloTheme.colors.onlineColor,
                textStyle = EloTheme.typography.caption,
                fontWeight = FontWeight.Normal,
                onlineCountTextResource = R.string.game_profile_online_count
            )
        }
    }
}

@Composable
private fun PlayWithTrainer(
    modifier: Modifier = Modifier,
    creatingMatch: Boolean = false,
    npc: NPC? = null,
    onClick: () -> Unit
) {
    // No cost is passed here, so trainer and NPC buttons show whatever PlayWithButton shows when
    // no cost is given.
    PlayWithButton(
        onClick = onClick,
        modifier = modifier,
        spinning = creatingMatch
    ) {
        // With no NPC, a bundled bot image is used as the avatar.
        Avatar(
            url = npc?.avatarURL ?: "file:///android_asset/avatars/bot.webp",
            modifier = Modifier
                .size(
                    size = PlayWithButtonDefaults.iconSize(
                        windowSizeClass = LocalWindowSizeClass.current
                    )
                )
        )

        Column(
            modifier = Modifier
                .padding(start = 15.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // With an NPC, the headline is the literal "NPC" and the subline is the NPC's first
            // name. Otherwise both lines come from the trainer string resources.
            Text(
                text = if (npc != null) "NPC"
                else stringResource(id = R.string.game_profile_trainer_opponent_headline),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.body2
            )

            Text(
                text = npc?.firstName ?: stringResource(id = R.string.game_profile_trainer_opponent_subline),
                color = EloTheme.colors.neutralDarkColor,
                style = EloTheme.typography.caption
            )
        }
    }
}
