/*
 * Builds the "play with friends" screen of the game start flow, where the user picks how to start
 * a match: an invitation link, an open match offer, a group room, or a single player.
 * PlayWithFriends collects the view model's state and shows a loading, error or loaded layout. The
 * loaded layout has a search field above a lazy list. The list holds either the search results
 * alone or the sections built by the items extension. Each button reports clicks back as view
 * model events. The view model marks an in-progress start through its creatingMatch value, and
 * each button compares that value with its own room, user or marker to decide whether to show a
 * spinner.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameColumn
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.userInformationText
import com.obledex.app.compose.ui.groups.rememberGroupOnlineCount
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.compose.ui.scoring.OpponentDifficulty
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GroupsMatchOfferArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.models.GameStartRoom
import com.obledex.app.feature.gamestart.domain.usecases.MatchOfferStartable
import com.obledex.app.feature.gamestart.ui.common.GameStartOnlineCount
import com.obledex.app.feature.gamestart.ui.common.PlayWithButton
import com.obledex.app.feature.gamestart.ui.common.PlayWithButtonDefaults
import com.obledex.app.feature.gamestart.ui.common.PlayWithButtonHeadline
import com.obledex.app.feature.gamestart.ui.common.PlayWithButtonSubline
import com.obledex.app.feature.gamestart.ui.common.PlayWithDefaults
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.PlayerCount

import org.koin.compose.koinInject

@Composable
fun PlayWithFriends() {
    // The view model supplies state and receives every click or text change as an event; the
    // navigator is only used for the multi-room link further down.
    val model: PlayWithFriendsViewModel = viewModel()
    val state = model.state.collectAsState()
    // The query text is kept in composition rather than in the view model, which only learns of
    // edits through SearchTextChanged events; being a plain remember, it is reset when the
    // composable leaves composition.
    val searchQuery = remember { mutableStateOf(TextFieldValue()) }
    val navigator = koinInject<EloNavigation>()
    // Wrapping the whole screen makes LocalOnlineStatus available to PlayWithRoom and
    // PlayWithUser, which both read it to show who is online.
    ProvideOnlineStatus {
        Column(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.play_with_friends_headline),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1
            )
            // Reading the state into a local value lets the Loaded branch smart cast it and use
            // one snapshot for the whole pass.
            when (val currentState = state.value) {
                PlayWithFriendsViewModel.State.Loading -> Loading()
                PlayWithFriendsViewModel.State.Error -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        DefaultErrorState()
                    }
                }
                is PlayWithFriendsViewModel.State.Loaded -> {
                    // The same mutable query state is shared with the field, so typing updates it
                    // directly; isSearching comes from the view model and reflects a search in
                    // flight.
                    SearchField(
                        searchText = searchQuery,
                        modifier = Modifier
                            .fillMaxWidth(),
                        isSearching = currentState.isSearching,
                        withInitialFocus = false,
                        placeholder = stringResource(R.string.game_start_search_user_search_placeholder),
                        onTextChanged = {
                            model.handleEvent(PlayWithFriendsViewModel.Event.SearchTextChanged(it))
                        }
                    )
                    LazyColumn(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(
                            PlayWithDefaults.itemSpacing(
                                LocalWindowSizeClass.current
                            )
                        )
                    ) {
                        // A null result list means no search is active, so the normal sections are
                        // shown. Any non-null list, even an empty one, replaces all sections, so
                        // an empty search shows nothing below the field.
                        val searchResults = currentState.searchResults
                        if (searchResults == null) {
                            items(state = currentState, viewModel = model, navigator = navigator)
                        } else {
                            // While searching, only the search results are listed
                            for (user in searchResults) {
                                // LazyColumn keys must be unique, so these keys rely on each
                                // userId appearing at most once in the result list.
                                item(key = "user{${user.userId}}") {
                                    PlayWithUser(
                                        user = user,
                                        modifier = Modifier
                                            .animateItem()
                                            .fillMaxWidth(),
                                        creatingMatch = currentState.creatingMatch === user,
                                        isSearchResult = true,
                                        onClick = {
                                            model.handleEvent(
                                                PlayWithFriendsViewModel.Event.PlayWith(user)
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Emits the loaded sections in a fixed order: invitation link, match offer, room button or rooms
 * link, divider, last game partners, friends, recents. Each part is added only when its flag is
 * set or its list is non-empty.
 */
private fun LazyListScope.items(
    state: PlayWithFriendsViewModel.State.Loaded,
    viewModel: PlayWithFriendsViewModel,
    navigator: EloNavigation
) {
    if (state.withInvitationLink) {
        item(key = "invitation") {
            PlayWithInvitation(
                gamePackage = state.gamePackage,
                modifier = Modifier.fillMaxWidth(),
                creatingMatch = state.creatingMatch == PlayWithFriendsViewModel.CreatingInvitation,
                onClick = {
                    viewModel.handleEvent(PlayWithFriendsViewModel.Event.ShareLink())
                }
            )
        }
    }

    if (state.withMatchOffer) {
        item(key = "match_offer") {
            PlayWithMatchOffer(viewModel = viewModel, state = state)
        }
    }

    // Exactly one room gets a direct button that creates a match offer in that room. Two or more
    // collapse into a single link to a separate screen. Zero rooms add nothing.
    if (state.rooms.size == 1) {
        item(key = "room") {
            val room = state.rooms.first()
            PlayWithRoom(
                actorUser = state.actor,
                room = room,
                gamePackage = state.gamePackage,
                creatingMatch = state.creatingMatch === room,
                onClick = {
                    viewModel.handleEvent(PlayWithFriendsViewModel.Event.CreateMatchOffer(room))
                }
            )
        }
    } else if (state.rooms.size > 1) {
        // The rooms link passes the current gameId and content language on to the groups match
        // offer screen. Its result is delivered to the view model's destination result, so a
        // choice made there can flow back into this screen.
        item(key = "rooms") {
            PlayWithInRooms(
                roomCount = state.rooms.size,
                onClick = {
                    navigator.navigate(
                        ScreenName.GroupsMatchOffer,
                        GroupsMatchOfferArgs(
                            gameId = viewModel.args.gameId,
                            contentLanguage = viewModel.args.contentLanguage
                        ),
                        viewModel.destination.result
                    )
                }
            )
        }
    }

    // The divider separates the action buttons from the player sections, so it appears only when
    // at least one player list has entries. It has no explicit key, so its position serves as its
    // key.
    if (
        state.friends.isNotEmpty()
        || state.recents.isNotEmpty()
        || state.lastGamePartners.isNotEmpty()
    ) {
        item(content = ComposableSingletonsPlayWithFriendsViewKt.divider)
    }

    if (state.lastGamePartners.isNotEmpty()) {
        item(key = "last_game_partners_header", content = ComposableSingletonsPlayWithFriendsViewKt.lastGamePartnersHeader)
        // Each section uses its own key prefix. The same user can then appear in several sections,
        // for example as a friend and as a recent partner, without a key clash. Within one list,
        // userIds must still be unique.
        players(
            keyPrefix = "last_game_partners",
            players = state.lastGamePartners,
            viewModel = viewModel,
            creatingMatch = state.creatingMatch,
        )
    }

    if (state.friends.isNotEmpty()) {
        item(key = "friends_header", content = ComposableSingletonsPlayWithFriendsViewKt.friendsSectionHeader)
        players(
            keyPrefix = "friend",
            players = state.friends,
            viewModel = viewModel,
            creatingMatch = state.creatingMatch,
        )
    }

    if (state.recents.isNotEmpty()) {
        item(key = "recents_header", content = ComposableSingletonsPlayWithFriendsViewKt.recentsSectionHeader)
        players(
            keyPrefix = "recent",
            players = state.recents,
            viewModel = viewModel,
            creatingMatch = state.creatingMatch,
        )
    }
}

/**
 * Shows the game's icon and its player range. A click asks the view model to create a match offer
 * with no room, as opposed to the per-room offer created from PlayWithRoom.
 */
@Composable
private fun PlayWithMatchOffer(
    viewModel: PlayWithFriendsViewModel,
    state: PlayWithFriendsViewModel.State.Loaded
) {
    PlayWithButton(
        icon = {
            GameIcon(
                url = state.gamePackage.iconUrl,
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(6.dp)
            )
        },
        cost = state.matchOfferCost,
        spinning = state.creatingMatch == "MatchOffer",
        onClick = {
            viewModel.handleEvent(PlayWithFriendsViewModel.Event.CreateMatchOffer(room = null))
        }
    ) {
        PlayWithButtonHeadline {
            ComposableSingletonsPlayWithFriendsViewKt.matchOfferHeadline()
        }
        PlayWithButtonSubline {
            PlayerCount(
                minPlayerCount = state.gamePackage.minPlayerCount,
                maxPlayerCount = state.gamePackage.maxPlayerCount,
                color = LocalContentColor.current
            )
        }
    }
}

/**
 * creatingMatch is compared by reference. Only the exact player instance the view model is
 * starting a match with shows a spinner, not an equal copy.
 */
private fun LazyListScope.players(
    keyPrefix: String,
    players: Collection<GameStartPlayer.User>,
    viewModel: PlayWithFriendsViewModel,
    creatingMatch: Any?
) {
    for (user in players) {
        item(key = "${keyPrefix}_${user.userId}") {
            PlayWithUser(
                user = user,
                creatingMatch = creatingMatch === user,
                onClick = { viewModel.handleEvent(PlayWithFriendsViewModel.Event.PlayWith(user)) }
            )
        }
    }
}

/**
 * Uses a gradient circle with a person-add icon instead of a game icon. The cost is always shown
 * as free, whatever the game costs.
 */
@Composable
private fun PlayWithInvitation(
    gamePackage: GamePackage,
    modifier: Modifier,
    creatingMatch: Boolean = false,
    onClick: () -> Unit
) {
    val colors = EloTheme.colors
    PlayWithButton(
        modifier = modifier,
        icon = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.horizontalGradient(
                            listOf(
                                colors.primaryColor,
                                colors.secondaryColor
                            )
                        ),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Icon(
                    painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_person_add),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(28.dp),
                    tint = colors.baseColor
                )
            }
        },
        cost = Cost.Free(FreeOfCostBadge.Free),
        spinning = creatingMatch,
        onClick = onClick
    ) {
        PlayWithButtonHeadline {
            ComposableSingletonsPlayWithFriendsViewKt.invitationHeadline()
        }
        PlayWithButtonSubline {
            PlayerCount(
                minPlayerCount = gamePackage.minPlayerCount,
                maxPlayerCount = gamePackage.maxPlayerCount,
                color = LocalContentColor.current
            )
        }
    }
}

@Composable
private fun PlayWithInRooms(
    roomCount: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    PlayWithButton(
        modifier = modifier,
        icon = ComposableSingletonsPlayWithFriendsViewKt.playWithButtonImage,
        isLink = true,
        onClick = onClick
    ) {
        PlayWithButtonHeadline {
            ComposableSingletonsPlayWithFriendsViewKt.roomsHeadline()
        }
        PlayWithButtonSubline {
            Text(text = stringResource(R.string.play_with_rooms_subline, roomCount))
        }
    }
}

/**
 * Public so other screens can reuse it. withPlayerCount lets a caller swap the game's player range
 * for the room's member count.
 */
@Composable
fun PlayWithRoom(
    actorUser: User,
    room: GameStartRoom,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    creatingMatch: Boolean = false,
    withPlayerCount: Boolean = true,
    onClick: () -> Unit
) {
    PlayWithButton(
        modifier = modifier,
        icon = {
            GroupIcon(
                group = room.group,
                modifier = Modifier.fillMaxSize(),
                textStyle = EloTheme.typography.overlineBold
            )
        },
        cost = room.cost,
        enabled = room.startable is MatchOfferStartable.Success,
        spinning = creatingMatch,
        onClick = onClick
    ) {
        PlayWithButtonHeadline {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A group without a name shows an empty headline instead of failing.
                Text(text = room.group.name ?: "")
                // The online count is derived from the acting user, the group and the current
                // online status map. It recomputes when the status provided by ProvideOnlineStatus
                // changes.
                val (onlineCount, color) = rememberGroupOnlineCount(
                    actorUser = actorUser,
                    group = room.group,
                    onlineStatus = LocalOnlineStatus.current.value
                )
                GameStartOnlineCount(onlineCount, color)
            }
        }
        PlayWithButtonSubline {
            // The checks run in order. An existing match offer in the room takes precedence over
            // both the player range and the member count.
            when {
                room.activeGamePackage != null -> {
                    Text(text = stringResource(R.string.play_with_room_existing_match_offer))
                }
                withPlayerCount -> {
                    PlayerCount(
                        minPlayerCount = gamePackage.minPlayerCount,
                        maxPlayerCount = gamePackage.maxPlayerCount,
                    )
                }
                else -> {
                    // Invitees are left out of the member count. For example, a group of 5 with 2
                    // invitees reports 3 members.
                    val members = room.group.members.count {
                        it.role != MemberRole.Invitee
                    }
                    Text(
                        text = quantityStringResource(
                            id = R.plurals.play_with_room_member_count,
                            quantity = members,
                            members
                        )
                    )
                }
            }
        }
    }
}

/**
 * Lays out an avatar box and a name column inside a PlayWithButton. Its padding is adjusted so the
 * avatar keeps the button's normal start inset while its box stays wide enough for the difficulty
 * badge.
 */
@Composable
private fun PlayWithUser(
    user: GameStartPlayer.User,
    modifier: Modifier = Modifier,
    creatingMatch: Boolean = false,
    isSearchResult: Boolean = false,
    onClick: () -> Unit
) {
    val windowSizeClass = LocalWindowSizeClass.current
    val iconSize = PlayWithButtonDefaults.iconSize(windowSizeClass)
    val rawPadding = PlayWithButtonDefaults.contentPadding(windowSizeClass)
    // Start and end insets are read for left-to-right layout, whatever the current layout
    // direction is.
    val start = rawPadding.calculateStartPadding(LayoutDirection.Ltr)
    val spinnerData = user.cost
    // enabled and clickable differ for HasOpponent: the row stays clickable but looks disabled.
    // True is both enabled and clickable, and any other startable value is neither.
    val canStartMatch = user.startable is MatchStartable.True
    val clickable = user.startable is MatchStartable.True || user.startable is MatchStartable.HasOpponent
    // The avatar box applies the start padding itself
    val contentPadding = PaddingValues(
        start = 0.dp,
        top = rawPadding.calculateTopPadding(),
        end = rawPadding.calculateEndPadding(LayoutDirection.Ltr),
        bottom = rawPadding.calculateBottomPadding()
    )
    // contentPadding drops the start inset because the avatar box below adds it back itself.
    PlayWithButton(
        modifier = modifier,
        enabled = canStartMatch,
        clickable = clickable,
        spinning = creatingMatch,
        cost = spinnerData,
        contentPadding = contentPadding,
        onClick = onClick
    ) {
        Box(
            modifier = Modifier
                .padding(start = start - 12.dp)
                .width(24.dp + iconSize),
            contentAlignment = Alignment.TopStart
        ) {
            UserAvatar(
                user = user.user,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(iconSize)
            )
            // The difficulty badge sits at the bottom centre of the widened box, overlapping the
            // avatar's lower edge, and appears only when a difficulty is present.
            if (user.difficulty != null) {
                OpponentDifficulty(
                    difficulty = user.difficulty,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
        Column(
            modifier = Modifier
                .padding(start = 3.dp)
                .weight(1f)
        ) {
            PlayWithButtonHeadline {
                UsernameColumn(
                    user = user.user,
                    title = user.user.title,
                    onlineStatus = LocalOnlineStatus.current.value[user.userId],
                    contentColor = LocalContentColor.current,
                    textStyle = LocalTextStyle.current,
                    nicknameTextStyle = EloTheme.typography.overline
                )
            }
            PlayWithButtonSubline {
                // The subline explains why a player can or cannot be started. Profile info is
                // shown only when a match is startable. An existing match, a preview-only game and
                // every other case each get a fixed message.
                Text(
                    text = when (user.startable) {
                        is MatchStartable.True -> userInformationText(user = user.user, info = user.info)
                        is MatchStartable.HasOpponent -> {
                            AnnotatedString(stringResource(R.string.play_with_user_existing_match))
                        }
                        MatchStartable.GameIsPreview -> {
                            AnnotatedString(stringResource(R.string.play_with_user_is_not_elo_plus))
                        }
                        else -> AnnotatedString(stringResource(R.string.play_with_user_invalid))
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (isSearchResult) 1 else 2,
                    style = EloTheme.typography.caption
                )
            }
        }
    }
}
