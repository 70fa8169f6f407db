/*
 * Renders a match's waiting-room card in Jetpack Compose from the GameCardState that the bloc
 * emits. Content shows a spinner while loading. For an offer it stacks an info box (invitation
 * link or group), the player seats, a max-rounds picker and an action area that differs for the
 * match creator and for other participants. Game-specific colors are built once per match context
 * key and provided through LocalGameColors, which the player, rounds and loading composables read.
 * User actions go back as GameCardEvent values through onEvent or bloc?.add, and navigation and
 * sharing services are looked up from the Koin global context only when a click happens.
 */
package com.obledex.app.game.gamecard.view.offer

import android.content.Context
import android.view.MotionEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.ActionSheetItem
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloDialog
import com.obledex.app.compose.ui.DialogContent
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.avatarUrl
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.game.gamecard.model.GameCardPlayer
import org.koin.core.context.GlobalContext

/**
 * Android view that hosts the offer card; state reaches Content, and onEvent and bloc, which the
 * action composables use, are inherited from AbstractBlocComposeView.
 */
class GameCardOfferView(context: Context) : AbstractBlocComposeView<GameCardState, Any>(context) {
    private val logger: Logger = EloLogger()
    /**
     * Null unless set from inside the module; it is only passed to logger.debug when game colors
     * are rebuilt.
     */
    internal var marker: Marker? = null

    // Touches inside the top 30dp strip are not handled here and pass through.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The 30dp strip is converted to pixels with the screen density, e.g. at density 3.0
        // touches with y from 0 to 90px and x inside the view's width. Returning false reports
        // them as unhandled, so the view's children never see them and views behind it can receive
        // them instead; every other touch goes through normal dispatch.
        return if (ev.x >= 0 && ev.x <= width && ev.y >= 0 &&
            ev.y <= context.resources.displayMetrics.density * 30f
        ) {
            false
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    @Composable
    override fun Content(state: GameCardState) {
        EloTheme {
            // Keyed on matchContext.key, so colors are rebuilt and the debug line logged only when
            // the key changes, not on every state emission. A new textColor arriving under the
            // same key keeps the old colors.
            val gameColors = remember(state.matchContext.key) {
                logger.debug(marker = marker) { "updating game colors" }
                GameColors(Color(state.matchContext.gamePackage.textColor))
            }

            // Providing the same colors as LocalContentColor lets Text and icons without an
            // explicit color pick up the game text color.
            CompositionLocalProvider(
                LocalGameColors provides gameColors,
                LocalContentColor provides gameColors.content,
            ) {
                // Any state other than Loading or Offer renders nothing inside the provider.
                if (state is GameCardState.Loading) {
                    Loading(color = LocalGameColors.current.content)
                } else if (state is GameCardState.Offer) {
                    // The actor counts as creator when their id matches the match's creatorId.
                    // This one flag picks the bottom padding, the headline texts, whether the
                    // rounds picker is shown and which action area is drawn.
                    val isActor =
                        state.actorUser.userId == state.matchContext.currentMatch.creatorId

                    Column(
                        modifier = Modifier
                            .padding(top = 48.dp, bottom = if (isActor) 20.dp else 0.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        MatchOfferInfo(Modifier.padding(horizontal = 15.dp).fillMaxWidth()) {
                            // An invitation link takes precedence over a group. When both are null
                            // the info surface is drawn empty.
                            if (state.invitationLink != null) {
                                MatchOfferInvitationLinkInfo(
                                    isActor,
                                    state.isStartable,
                                    state.invitationLink
                                )
                            } else if (state.group != null) {
                                MatchOfferGroupInfo(
                                    isActor,
                                    state.isStartable,
                                    state.group!!
                                )
                            }
                        }

                        // weight(1f) lets the seats take whatever vertical space is left after the
                        // info box, the rounds section and the actions.
                        Players(
                            state.actorUser,
                            state.players,
                            state.matchContext.maxPlayerCount,
                            state.onlineStatus,
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .weight(1f)
                        )

                        MatchOfferMaxRounds(
                            isActor,
                            state.maxRounds,
                            onEvent,
                            modifier = Modifier.padding(bottom = 15.dp)
                        )

                        if (isActor) {
                            GameCardOfferActionActor(state)
                        } else {
                            GameCardOfferActionParticipant(state)
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-creator action area: a translucent note saying who will start the match, falling back to
     * an unknown-user label when creator is null, and a text button that leaves.
     */
    @Composable
    fun GameCardOfferActionParticipant(state: GameCardState.Offer) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            EloSurface(
                Modifier
                    .padding(horizontal = 15.dp)
                    .fillMaxWidth(),
                RoundedCornerShape(12.dp),
                Color.Black.copy(alpha = .4f),
                Color.White,
                elevation = 0.dp,
            ) {
                Text(
                    stringResource(
                        R.string.game_card_offer_wait_for_match_starting,
                        state.creator?.username ?: stringResource(
                            R.string.default_username_unknown
                        )
                    ),
                    modifier = Modifier
                        .padding(15.dp)
                        .align(Alignment.Center),
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption,
                )
            }

            // Leaving sends CloseMatch through onEvent. The button shows a loading state while
            // isStarting is true.
            EloTextButton(
                { onEvent(GameCardEvent.CloseMatch) },
                placeholder = stringResource(
                    R.string.game_card_offer_dont_participate
                ),
                textColor = Color(state.matchContext.gamePackage.journeyHighlightColor),
                modifier = Modifier.padding(vertical = 6.dp),
                style = EloTheme.typography.caption,
                isLoading = state.isStarting,
            )
        }
    }

    @Composable
    fun GameCardOfferActionActor(state: GameCardState.Offer) {
        // The weighted Box on the left and the weighted Spacer on the right get equal widths,
        // which keeps the start button centered with the more icon just left of it.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val color = EloButtonDefaults.whiteButtonColors()
            // Opening the sheet is driven by the returned state's value. The close item sets
            // show.value to false before sending CloseMatch, so the sheet hides as the close
            // request goes out.
            val onShowActionSheet = showActionSheet { show ->
                ActionSheetItem(
                    R.drawable.icon_close,
                    R.string.game_card_offer_close_waiting_room,
                    {
                        show.value = false
                        onEvent(GameCardEvent.CloseMatch)
                    },
                )
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 24.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                EloIconButton(
                    painter = painterResource(id = R.drawable.icon_more),
                    onClick = { onShowActionSheet.value = true },
                    colors = color,
                )
            }

            EloButton(
                stringResource(R.string.game_card_offer_start_match),
                {
                    // The start request goes straight to bloc.add rather than onEvent and is
                    // dropped if bloc is null. isClickable keeps the button inert until the offer
                    // is startable.
                    bloc?.add(GameCardEvent.StartMatchOffer)
                },
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 0.dp),
                isClickable = state.isStartable,
                isLoading = state.isStarting,
                colors = color
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Composables outside a provider get GameColors.Default. Because it is a static local, providing a
 * new value recomposes the whole provided subtree rather than only its readers.
 */
val LocalGameColors: ProvidableCompositionLocal<GameColors> = staticCompositionLocalOf { GameColors.Default }

@Composable
internal fun Players(
    user: User,
    players: List<GameCardPlayer>,
    maxPlayerCount: Int,
    onlineStatus: Map<String, OnlineStatus>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Seats 0–2 always get a row. Seats 3–5 get a second row only when more than three players
        // fit, e.g. maxPlayerCount 5 gives three seats then two, and seats past the sixth are
        // never shown.
        PlayerRow(0, players, maxPlayerCount, user, onlineStatus)
        if (maxPlayerCount > 3) {
            PlayerRow(
                indexOffset = 3,
                players = players,
                maxPlayerCount = maxPlayerCount,
                user = user,
                onlineStatus = onlineStatus,
                modifier = Modifier.padding(top = 12.dp)
            )
        }
    }
}

@Composable
private fun PlayerRow(
    indexOffset: Int,
    players: List<GameCardPlayer>,
    maxPlayerCount: Int,
    user: User,
    onlineStatus: Map<String, OnlineStatus>,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The row holds min(3, remaining capacity) seats and yields no seats when maxPlayerCount
        // is at or below indexOffset. getOrNull turns seats not yet taken into null players.
        for (i in 0 until minOf(3, maxPlayerCount - indexOffset)) {
            val player = players.getOrNull(i + indexOffset)
            Player(
                user, player,
                onlineStatus[player?.userId],
                modifier = Modifier.width(94.dp)
            )
        }
    }
}

@Composable
private fun Player(
    user: User,
    player: GameCardPlayer?,
    status: OnlineStatus?,
    modifier: Modifier = Modifier
) {
    val gameColors = LocalGameColors.current
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Falls back to the bundled placeholder asset for an empty seat or a player without an
        // avatar URL. Such empty seats are also drawn at half opacity below.
        val avatarUrl = player?.user?.avatarUrl() ?: "file:///android_asset/avatars/placeholder.png"
        Avatar(
            url = avatarUrl,
            // empty seats are shown with a faded placeholder
            modifier = Modifier
                .size(70.dp)
                .then(if (player == null) Modifier.alpha(0.5f) else Modifier)
        )
        // The viewing user's own seat is labeled with the "you" string. Others show their
        // username, or the empty-seat label when there is no player or no username.
        val username = when {
            player?.userId == user.userId -> stringResource(R.string.default_username_you)
            else -> player?.user?.username()
                ?: stringResource(R.string.game_card_offer_username_empty)
        }
        UsernameRow(
            username = username,
            status = status,
            textColor = gameColors.content,
            textStyle = EloTheme.typography.caption.copy(fontWeight = FontWeight.Bold)
        )
    }
}

/**
 * Translucent black rounded box with white content color. Its content runs in BoxScope so the
 * invitation link info can pin its help icon to a corner.
 */
@Composable
internal fun MatchOfferInfo(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {}
) {
    EloSurface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = Color.Black.copy(alpha = 0.4f),
        contentColor = Color.White,
        elevation = 0.dp,
        content = content
    )
}

@Composable
internal fun MatchOfferGroupInfo(
    isCreator: Boolean,
    isStartable: Boolean,
    group: Group,
    modifier: Modifier = Modifier
) {
    // The whole group block is clickable and opens the group chat. The navigator is fetched from
    // Koin at click time, and if no Koin context is running the click does nothing.
    Column(
        modifier = modifier
            .padding(horizontal = 15.dp, vertical = 15.dp)
            .clickable {
                GlobalContext.getOrNull()
                    ?.get<EloNavigation>()?.navigate(ScreenName.GroupChat, group)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Creator and member see different headlines; a null group name is passed as an empty
        // string into the format.
        Text(
            text = stringResource(
                if (isCreator) R.string.game_card_offer_group_info_headline_creator
                else R.string.game_card_offer_group_info_headline_member,
                group.name ?: ""
            ),
            style = EloTheme.typography.body2,
            textAlign = TextAlign.Center,
        )
        // Only a creator whose match is startable is told there are enough players; everyone else
        // sees the generic subline.
        Text(
            modifier = Modifier.padding(top = 15.dp),
            text = stringResource(
                if (isCreator && isStartable) R.string.game_card_offer_enough_players_to_start_match
                else R.string.game_card_offer_group_info_subline
            ),
            style = EloTheme.typography.caption,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Needs the BoxScope receiver from MatchOfferInfo so the help icon below can use
 * Modifier.align(TopEnd) inside the surrounding box.
 */
@Composable
internal fun BoxScope.MatchOfferInvitationLinkInfo(
    isCreator: Boolean,
    isStartable: Boolean,
    link: InvitationLink,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(horizontal = 15.dp, vertical = 12.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.game_card_offer_invitation_link_headline),
            style = EloTheme.typography.subtitle1
        )
        Text(
            modifier = Modifier
                .padding(top = 12.dp)
                .clickable {
                    GlobalContext.getOrNull()
                        ?.get<Invitation>()?.inviteToApp(ShareItemType.Clipboard, link)
                },
            text = link.url.removePrefix("https://"),
            color = EloTheme.colors.primaryColor,
            style = EloTheme.typography.body2,
            textAlign = TextAlign.Center
        )
        // Opens the share-invitation screen and passes the link in ShareInvitationLinkArgs; does
        // nothing if no Koin context is running.
        EloButton(
            stringResource(R.string.game_card_offer_invitation_link_button),
            modifier = Modifier.padding(top = 15.dp),
            colors = EloButtonDefaults.whiteButtonColors(),
            onClick = {
                GlobalContext.getOrNull()?.get<EloNavigation>()?.navigate(
                    ScreenName.ShareInvitationLink,
                    ShareInvitationLinkArgs(link)
                )
            }
        )
    }
    // Remembered dialog flag, initially false. The help icon sets it to true and the dialog
    // renders while it stays true.
    val isInfoDialog = remember { mutableStateOf(false) }
    if (isInfoDialog.value) InvitationLinkInfoDialog(isInfoDialog)
    // help icon in the top end corner of the surrounding box
    EloIconButton(
        painterResource(R.drawable.icon_help),
        EloTheme.colors.contentColor,
        remember(isInfoDialog) { { isInfoDialog.value = true } },
        Modifier.align(Alignment.TopEnd).padding(top = 6.dp, end = 6.dp).size(24.dp),
        24.dp,
        18.dp,
        0.dp,
        EloTheme.colors.baseColor
    )
}

@Composable
private fun InvitationLinkInfoDialog(state: MutableState<Boolean>) {
    // Dismissing outside and pressing the button both set the shared flag to false. Keying
    // remember on the state keeps the same lambdas across recompositions.
    EloDialog(
        onDismissRequest = remember(state) { { state.value = false } }
    ) {
        DialogContent(
            title = stringResource(R.string.game_card_offer_info_dialog_title),
            message = stringResource(R.string.game_card_offer_info_dialog_message),
            buttonText = stringResource(R.string.game_card_offer_info_button),
            onButtonClick = remember(state) { { state.value = false } }
        )
    }
}

/**
 * A null maxRounds means unlimited. Everyone sees the current value, but only the creator gets the
 * picker buttons.
 */
@Composable
internal fun MatchOfferMaxRounds(
    isCreator: Boolean,
    maxRounds: Int?,
    onEvent: (GameCardEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val gameColors = LocalGameColors.current
        val context = LocalContext.current
        // For a set limit the plural resource is picked by the count and also formatted with it,
        // e.g. 3 selects the "other"-style quantity and inserts 3. Null falls through the elvis to
        // the unlimited string.
        val text = maxRounds?.run {
            context.resources.getQuantityString(R.plurals.game_card_offer_max_rounds, this, this)
        } ?: stringResource(R.string.game_card_offer_max_rounds_unlimited)

        Text(
            modifier = Modifier,
            text = text,
            color = gameColors.content,
            style = EloTheme.typography.body2,
            textAlign = TextAlign.Center,
        )
        if (isCreator) Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Five fixed choices: 1, 3, 5, 10 and unlimited (null). A value outside this set, e.g.
            // 7, leaves every button unselected.
            MaxRoundButton(1, maxRounds == 1, onEvent)
            MaxRoundButton(3, maxRounds == 3, onEvent, Modifier.padding(start = 1.dp))
            MaxRoundButton(5, maxRounds == 5, onEvent, Modifier.padding(start = 1.dp))
            MaxRoundButton(10, maxRounds == 10, onEvent, Modifier.padding(start = 1.dp))
            MaxRoundButton(null, maxRounds == null, onEvent, Modifier.padding(start = 1.dp))
        }
    }
}

@Composable
private fun MaxRoundButton(
    round: Int?,
    selected: Boolean,
    onEvent: (GameCardEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val gameColors = LocalGameColors.current
    // A selected option gets a 0.5-alpha background and the others get 0.2. A tap always sends
    // UpdateMatchOfferMaxRounds with this button's value, even when it is already selected.
    Box(
        modifier = modifier
            .size(width = 58.dp, height = 25.dp)
            .background(gameColors.content.copy(alpha = if (selected) 0.5f else 0.2f), RoundedCornerShape(2.dp))
            .clickable(onClick = remember(onEvent, round) { { onEvent(GameCardEvent.UpdateMatchOfferMaxRounds(round)) } }),
        contentAlignment = Alignment.Center
    ) {
        Text(
            round?.let { "${it}x" } ?: "∞",
            color = gameColors.content,
            style = EloTheme.typography.caption
        )
    }
}
