/*
 * Draws the match offer screen for the acting user: a game package stripe at the top, a player
 * area, a flexible gap, and a bottom action bar. Premium actors get a large three-per-row avatar
 * grid with an add-player slot. Other actors get a compact row of slots and a translucent panel
 * with the invitation link and share buttons. User actions go out as MatchOfferViewModel events
 * through onEvent, and sharing calls an Invitation injected through Koin. Slot count comes from
 * matchContext.maxPlayerCount, and players fill slots by list index.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloButtonColors
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ActionSheetItem
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.ui.PlayerAvatarsScope
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.MatchOfferViewModel
import com.obledex.app.ui.assets.R as AssetsR
import org.koin.compose.koinInject

/**
 * Both branches receive the Column's scope as `this` so they can put weighted spacers into this
 * same column; the bottom bar is always shown.
 */
@Composable
fun ActorInvitation(
    actor: User, matchContext: MatchOfferContext,
    players: List<GameCardPlayer>, state: MatchOfferViewModel.State.Loaded,
    invitationLink: InvitationLink?, playerAvatarsScope: PlayerAvatarsScope,
    onEvent: (MatchOfferViewModel.Event) -> Unit,
) {
    Column(
        Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GamePackageStripe(
            gamePackage = matchContext.gamePackage,
            Modifier
                .fillMaxWidth()
                .height(68.dp)
        )
        // Only the basic branch gets the invitation link and isStartable, because only it shows
        // the link panel; the premium grid ignores both.
        if (actor.premium) {
            ActorEloPlusInvitation(
                this, actor, matchContext, players, playerAvatarsScope, onEvent
            )
        } else {
            ActorBasicInvitation(
                this,
                actor,
                matchContext,
                invitationLink,
                state.isStartable,
                players,
                playerAvatarsScope,
                onEvent
            )
        }
        // This spacer shares leftover height with the weighted spacer inside the chosen branch.
        // With the premium grid, one spacer sits above the grid and this one below, so the grid is
        // centred vertically. With the basic layout, the info panel ends up midway between the
        // player row and the action bar.
        Spacer(Modifier.weight(1f))

        GameCardOfferActionActor(
            link = invitationLink,
            isStartable = state.isStartable,
            isStarting = state.isStarting,
            modifier = Modifier.padding(bottom = 15.dp), onEvent
        )
    }
}

/**
 * Builds the premium grid of 72dp avatars, in which the first empty slot after an occupied one
 * becomes a tap target for adding a player.
 */
@Composable
private fun ActorEloPlusInvitation(
    columnScope: ColumnScope,
    actor: User, matchContext: MatchOfferContext, players: List<GameCardPlayer>,
    playerAvatarsScope: PlayerAvatarsScope, onEvent: (MatchOfferViewModel.Event) -> Unit
) {
    // Tapping the invitation slot writes true into this state holder; what reacts to it lives in
    // addPlayer.
    val addPlayerState = addPlayer(matchContext)
    // Only the first empty slot following a player offers adding a new one
    var lastPlayer: GameCardPlayer? = null

    with(columnScope) {
        Spacer(Modifier.weight(1f))
        // The width fits exactly three 72dp slots, two gaps and 12dp of slack, so a fourth slot
        // cannot fit and wraps to a new line.
        FlowRow(
            modifier = Modifier.width(72.dp * 3 + MatchOfferDefaults.PlayerSpacing * 2 + 12.dp),
            horizontalArrangement = Arrangement.spacedBy(MatchOfferDefaults.PlayerSpacing, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Example: maxPlayerCount 5 with 2 players gives two player slots at indices 0 and 1,
            // then the invitation slot at index 2, then plain empty slots at 3 and 4. With no
            // players, lastPlayer is still null at index 0, so no invitation slot appears.
            repeat(matchContext.maxPlayerCount) {
                val player = players.getOrNull(it)
                if (player == null && lastPlayer != null) {
                    MatchOfferInvitationPlayer(
                        avatarSize = 72.dp,
                        textStyle = EloTheme.typography.overlineBold,
                        onClick = { addPlayerState.value = true }
                    )
                } else {
                    MatchOfferPlayer(
                        player = player,
                        playerIndex = it,
                        playerAvatarsScope = playerAvatarsScope,
                        modifier = Modifier.width(72.dp),
                        avatarSize = 72.dp,
                        textStyle = EloTheme.typography.overlineBold,
                        onQuit = player?.player?.userId?.takeIf { it != actor.userId }
                            ?.let {
                                { onEvent(MatchOfferViewModel.Event.RemovePlayer(it)) }
                            }
                    )
                }
                // This is written after every slot so the next iteration sees it; after the
                // invitation slot it becomes null, which stops a second invitation slot from
                // appearing.
                lastPlayer = player
            }
        }
    }
}

@Composable
private fun ActorBasicInvitation(
    columnScope: ColumnScope,
    actor: User, matchContext: MatchOfferContext, link: InvitationLink?,
    isStartable: Boolean, players: List<GameCardPlayer>,
    playerAvatarsScope: PlayerAvatarsScope, onEvent: (MatchOfferViewModel.Event) -> Unit
) {
    // Every slot, empty or not, is drawn as a 50dp MatchOfferPlayer with a 39dp avatar; this
    // layout has no add-player slot.
    FlowRow(
        Modifier
            .padding(top = 30.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally)
    ) {
        repeat(matchContext.maxPlayerCount) {
            val player = players.getOrNull(it)
            MatchOfferPlayer(
                player = player,
                playerIndex = it,
                playerAvatarsScope = playerAvatarsScope,
                modifier = Modifier.width(50.dp),
                avatarSize = 39.dp,
                textStyle = EloTheme.typography.overlineBold,
                onQuit = player?.player?.userId?.takeIf { userId -> userId != actor.userId }
                    ?.let {
                        { onEvent(MatchOfferViewModel.Event.RemovePlayer(it)) }
                    }
            )
        }
    }
    // This is not a ColumnScope extension, so the weighted spacer needs the scope passed in to
    // reach the parent column.
    with(columnScope) { Spacer(Modifier.weight(1f)) }

    MatchOfferInfo(Modifier.padding(horizontal = 15.dp).fillMaxWidth()) {
        // currentMatch must be a MatchInput here, because the cast throws a ClassCastException
        // during composition otherwise.
        MatchOfferInvitationLinkInfo(
            isStartable = isStartable,
            invitationLink = link,
            matchInput = matchContext.currentMatch as MatchInput,
            gamePackage = matchContext.gamePackage,
            onEvent = onEvent
        )
    }
}

/**
 * Fills the info panel with a headline, a subline, an optional copyable link, and share controls
 * shown while the match cannot start.
 */
@Composable
private fun MatchOfferInvitationLinkInfo(
    isStartable: Boolean, invitationLink: InvitationLink?, matchInput: MatchInput, gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    onEvent: (MatchOfferViewModel.Event) -> Unit
) {
    // This is one less than the package maximum; for example, a maximum of 4 gives 3. It picks the
    // plural form of both texts while the match is not startable.
    val playerNumber = gamePackage.maxPlayerCount - 1

    // Resolves the sharing helper from Koin on each composition of this function.
    val invitation: Invitation = koinInject()

    Column(
        modifier = modifier.padding(horizontal = 15.dp, vertical = 12.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The headline uses playerNumber only to choose the plural form and passes no format
        // arguments.
        Text(
            quantityStringResource(
                if (isStartable) R.plurals.game_card_offer_actor_invitation_headline_startable else R.plurals.game_card_offer_actor_invitation_headline,
                playerNumber
            ),
            style = EloTheme.typography.subtitle1, textAlign = TextAlign.Center
        )
        Text(
            if (isStartable) {
                // This counts the players in the match minus one; for example, 3 players give 2.
                // The value is used both as the plural quantity and as the format argument, and an
                // empty list gives -1.
                val joinedPlayers = matchInput.players.size - 1
                quantityStringResource(
                    R.plurals.game_card_offer_actor_invitation_subline_startable,
                    joinedPlayers, joinedPlayers
                )
            } else {
                quantityStringResource(
                    R.plurals.game_card_offer_actor_invitation_subline,
                    playerNumber, playerNumber
                )
            },
            modifier = Modifier.padding(top = 24.dp),
            style = EloTheme.typography.body2,
            textAlign = TextAlign.Center
        )

        // The link row appears whether or not the match is startable. Tapping it shares the link
        // through the clipboard channel.
        if (invitationLink != null) {
            Row(
                Modifier
                    .padding(top = 24.dp)
                    .clickable { invitation.inviteToApp(ShareItemType.Clipboard, invitationLink) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    invitationLink.url.removePrefix("https://"),
                    color = EloTheme.colors.primaryColor,
                    style = EloTheme.typography.body2,
                    textAlign = TextAlign.Center
                )
                Icon(
                    painter = painterResource(AssetsR.drawable.icon_card),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .size(16.dp),
                    tint = EloTheme.colors.primaryColor
                )
            }
        }
        // Close, share-link and QR controls appear only while the match cannot start yet and a
        // link exists.
        if (!isStartable && invitationLink != null) {
            val buttonColors = EloButtonDefaults.whiteButtonColors()
            Row(
                modifier = Modifier.padding(top = 24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { onEvent(MatchOfferViewModel.Event.CloseMatch) }) {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_close),
                        contentDescription = stringResource(R.string.game_card_offer_close_waiting_room)
                    )
                }
                EloButton(
                    stringResource(R.string.game_card_offer_invitation_link_button),
                    { invitation.inviteToApp(ShareItemType.Link, invitationLink) },
                    modifier = Modifier.padding(horizontal = 15.dp),
                    colors = buttonColors
                )
                IconButton(onClick = { invitation.inviteToApp(ShareItemType.QRCode, invitationLink) }) {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_qrcode),
                        contentDescription = stringResource(R.string.game_card_offer_show_qr_code)
                    )
                }
            }
        }
    }
}

/**
 * Draws the bottom action bar: a start button, plus a more button that opens an action sheet when
 * there is no link.
 */
@Composable
private fun GameCardOfferActionActor(
    link: InvitationLink?,
    isStartable: Boolean, isStarting: Boolean,
    modifier: Modifier = Modifier, onEvent: (MatchOfferViewModel.Event) -> Unit,
) {
    val invitation: Invitation = koinInject()
    val buttonColors: EloButtonColors = EloButtonDefaults.whiteButtonColors()

    // With a link, the sheet lists share link, QR code and a close entry labelled as cancelling
    // the invitation. Without a link, it lists only the close entry labelled as closing the
    // waiting room. Only the close entry hides the sheet before sending its event.
    val sheet = showActionSheet { showState ->
        if (link != null) {
            ActionSheetItem(
                AssetsR.drawable.icon_share, R.string.game_card_offer_invitation_link_button,
                { invitation.inviteToApp(ShareItemType.Link, link) }
            )
            ActionSheetItem(
                AssetsR.drawable.icon_qrcode, R.string.game_card_offer_show_qr_code,
                { invitation.inviteToApp(ShareItemType.QRCode, link) }
            )
        }
        ActionSheetItem(AssetsR.drawable.icon_close,
            if (link == null) R.string.game_card_offer_close_waiting_room else R.string.game_card_offer_cancel_invitation,
            {
                showState.value = false
                onEvent(MatchOfferViewModel.Event.CloseMatch)
            })
    }

    // While isStarting is true, the busy indicator takes over the row's place, so the buttons
    // cannot be tapped again during a start.
    BusyIndicator(isStarting, modifier, color = Color.White) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The more button exists only when there is no link; sheet.value = true is what opens
            // the action sheet.
            if (link == null) {
                EloIconButton(
                    painter = painterResource(AssetsR.drawable.icon_more),
                    onClick = { sheet.value = true },
                    modifier = Modifier.padding(start = 30.dp),
                    colors = buttonColors
                )
            }
            // The start button fills the remaining width. Its end padding of 86dp without a link,
            // against 20dp with one, balances the more button and the start padding on the left.
            // It is enabled only when isStartable is true.
            EloButton(
                stringResource(R.string.game_card_offer_start_match),
                { onEvent(MatchOfferViewModel.Event.StartMatchOffer()) },
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 20.dp, end = if (link == null) 86.dp else 20.dp),
                colors = buttonColors,
                enabled = isStartable
            )
        }
    }
}

/**
 * Wraps content in a rounded, 60% opaque black surface with white content color and no elevation,
 * and exposes a BoxScope for the children.
 */
@Composable
private fun MatchOfferInfo(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = {},
) {
    EloSurface(
        modifier = modifier,
        shape = RoundedCornerShape(6.dp),
        color = Color.Black.copy(alpha = 0.6f),
        contentColor = Color.White,
        elevation = 0.dp,
        content = content
    )
}
