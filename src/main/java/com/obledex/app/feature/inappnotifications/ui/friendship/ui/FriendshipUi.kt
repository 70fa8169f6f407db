/*
 * Builds the Compose cards for in-app notifications about friendship requests, accepted
 * friendships and group invitations. Each public card stacks a FriendshipHeader (game stripe or
 * user banner with overlapping avatars), then FriendshipText (headline and subline), then
 * FriendshipButtons, choosing string resources from its flags. The buttons only ever emit
 * FriendshipEvent.OkClicked or FriendshipEvent.CancelClicked through onEvent, so the caller
 * decides what each press means. The only state kept here is animation state: a busy flag
 * cross-fades the buttons with a spinner, and a non-null actor fades in a plus icon and a second
 * avatar.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.user.UserBanner
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipEvent

/**
 * Card for sending a request, in two modes set by requestSent: before sending it offers the
 * request button plus "not now"; after sending it shows a single OK button and no cancel.
 * animateContentSize lets the card resize smoothly when the texts change and the cancel button
 * disappears.
 */
@Composable
fun FriendshipRequest(
    user: User,
    title: UserTitle?,
    gamePackage: GamePackage?,
    isBusy: Boolean,
    requestSent: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.animateContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FriendshipHeader(user = user, title = title, gamePackage = gamePackage)

        val username = user.username
        // The username goes into the headline only before sending and into the subline only after
        // sending, so each resource string takes its format argument in a different mode.
        val headline = if (requestSent) {
            stringResource(R.string.friendship_request_sent_headline)
        } else {
            stringResource(R.string.friendship_request_headline, username)
        }
        val subline = if (requestSent) {
            stringResource(R.string.friendship_request_sent_subline, username)
        } else {
            stringResource(R.string.friendship_request_subline)
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FriendshipText(
                headline = headline,
                subline = subline,
            )
            FriendshipButtons(
                okButtonText = if (requestSent) {
                    stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok)
                } else {
                    stringResource(R.string.friendship_request_button)
                },
                cancelButtonText = if (requestSent) {
                    // A null cancel text removes the second button, and FriendshipButtons then
                    // gives the OK button the 20dp bottom padding instead.
                    null
                } else {
                    stringResource(R.string.friendship_not_now)
                },
                busy = isBusy,
                onEvent = onEvent
            )
        }
    }
}

/**
 * Card for answering an incoming request; a null user falls back to the default unknown name in
 * both texts. No game package is passed to the header, so a non-null user always gets the profile
 * banner, and a non-null actorUser adds the plus icon and a second avatar.
 */
@Composable
fun AcceptFriendship(
    user: User?,
    title: UserTitle?,
    activeMatchCount: Int,
    busy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
    actorUser: User? = null,
    actorTitle: UserTitle? = null,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val username = user?.username
            ?: stringResource(com.obledex.app.ui.foundation.R.string.default_username_unknown)
        FriendshipHeader(
            gamePackage = null,
            user = user,
            title = title,
            actor = actorUser,
            actorTitle = actorTitle
        )

        // Only zero picks the plain subline; any other count, negative included, picks the
        // mutual-games wording, and the count itself is never formatted into the text.
        val subline = if (activeMatchCount == 0) {
            stringResource(R.string.friendship_accept_subline, username)
        } else {
            stringResource(R.string.friendship_accept_subline_with_mutual_games, username)
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FriendshipText(
                headline = stringResource(R.string.friendship_accept_headline, username),
                subline = subline
            )
            FriendshipButtons(
                okButtonText = stringResource(R.string.friendship_accept_button),
                cancelButtonText = stringResource(R.string.friendship_not_now),
                busy = busy,
                onEvent = onEvent
            )
        }
    }
}

/**
 * Group invitation card with three modes. isActorMember is checked before memberLimitReached for
 * both the subline and the buttons, but the headline looks only at memberLimitReached. So when
 * both flags are true, the "full" headline appears with the already-member subline and the
 * to-the-room button.
 */
@Composable
fun AcceptGroupInvitation(
    group: Group,
    user: User?,
    memberLimitReached: Boolean,
    isActorMember: Boolean,
    busy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GroupIcon(
            group = group,
            modifier = Modifier
                .padding(top = 20.dp)
                .size(90.dp)
        )

        val username = user?.username
            ?: stringResource(com.obledex.app.ui.foundation.R.string.default_username_unknown)
        val headline = if (memberLimitReached)
            stringResource(R.string.friendship_accept_group_headline_full)
        else
            stringResource(R.string.friendship_accept_group_headline, username, group.name ?: "")

        // Blank or whitespace-only descriptions count as missing, so they never select the
        // description subline.
        val description = group.description?.ifBlank { null }

        // Pairs the subline with an optional style; null leaves FriendshipText on its default
        // caption style, and only the description case uses an italic caption.
        val (subline, sublineStyle) = when {
            isActorMember -> {
                stringResource(R.string.friendship_accept_group_subline_actor_is_member) to null
            }

            memberLimitReached -> {
                stringResource(R.string.friendship_accept_group_subline_full) to null
            }

            description != null -> {
                stringResource(
                    R.string.friendship_accept_group_subline_with_description,
                    description
                ) to EloTheme.typography.caption.copy(fontStyle = FontStyle.Italic)
            }

            else -> {
                stringResource(R.string.friendship_accept_group_subline) to null
            }
        }

        FriendshipText(
            headline = headline,
            subline = subline,
            sublineStyle = sublineStyle
        )
        // The member and full modes show one button with busy forced to false, and the wrapper
        // lambda replaces whatever event it receives with a fixed one. The member mode therefore
        // always sends OkClicked, and the full mode's OK button sends CancelClicked, so it
        // dismisses like a cancel.
        if (isActorMember) {
            FriendshipButtons(
                okButtonText = stringResource(R.string.friendship_accept_group_to_the_room),
                busy = false,
                onEvent = { onEvent(FriendshipEvent.OkClicked) },
            )
        } else if (memberLimitReached) {
            FriendshipButtons(
                okButtonText = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                busy = false,
                onEvent = { onEvent(FriendshipEvent.CancelClicked) },
            )
        } else {
            FriendshipButtons(
                okButtonText = stringResource(R.string.friendship_accept_group_button),
                cancelButtonText = stringResource(R.string.friendship_not_this_time),
                busy = busy,
                onEvent = onEvent
            )
        }
    }
}

/**
 * Card confirming an accepted friendship. actorUser is non-null here, so the header always shows
 * both avatars joined by the plus icon.
 */
@Composable
fun FriendshipAccepted(
    user: User?,
    title: UserTitle?,
    gamePackage: GamePackage?,
    actorUser: User,
    actorTitle: UserTitle?,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FriendshipHeader(
            user = user,
            title = title,
            actor = actorUser,
            actorTitle = actorTitle,
            gamePackage = gamePackage
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val headline = stringResource(R.string.friendship_accepted_headline)
            // A null user gives an empty name in the subline here, unlike the other cards, which
            // use the unknown placeholder.
            val username = user?.username.orEmpty()
            FriendshipText(
                headline = headline,
                subline = stringResource(R.string.friendship_accepted_subline, username),
            )
            FriendshipButtons(
                okButtonText = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                cancelButtonText = null,
                busy = false,
                onEvent = onEvent,
            )
        }
    }
}

/**
 * Shared button column. The OK button always sends OkClicked, and the optional second button
 * always sends CancelClicked.
 */
@Composable
fun FriendshipButtons(
    okButtonText: String,
    cancelButtonText: String? = null,
    onEvent: (FriendshipEvent) -> Unit,
    busy: Boolean = false,
    cancelButtonIsNormalButton: Boolean = false
) {
    // Remembered across recompositions and starting at 1f. If the first composition is already
    // busy, the buttons fade out from full opacity rather than starting hidden.
    val alpha = remember {
        Animatable(1f)
    }
    // Keyed on busy, so each change cancels the running animation and starts a new one toward 0 or
    // 1 from the current value.
    LaunchedEffect(busy) {
        alpha.animateTo(if (busy) 0f else 1f)
    }
    Box(
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.alpha(alpha.value),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            EloButton(
                text = okButtonText,
                onClick = {
                    onEvent(FriendshipEvent.OkClicked)
                },
                modifier = Modifier.padding(
                    top = 15.dp,
                    bottom = if (cancelButtonText == null) 20.dp else 0.dp
                ),
                enabled = !busy
            )
            if (cancelButtonText != null) {
                // Chooses between a filled button with secondary colours and a plain text button;
                // the default false gives the text button.
                if (cancelButtonIsNormalButton) {
                    EloButton(
                        onClick = {
                            onEvent(FriendshipEvent.CancelClicked)
                        },
                        modifier = Modifier.padding(
                            top = 10.dp,
                            bottom = 20.dp
                        ),
                        enabled = !busy,
                        colors = EloButtonDefaults.secondaryButtonColors()
                    ) {
                        Text(
                            text = cancelButtonText,
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    EloTextButton(
                        onClick = {
                            onEvent(FriendshipEvent.CancelClicked)
                        },
                        modifier = Modifier.padding(
                            top = 10.dp,
                            bottom = 20.dp
                        ),
                        text = cancelButtonText,
                        color = EloTheme.colors.secondaryColor,
                        enabled = !busy,
                    )
                }
            }
        }
        // Always composed, with its alpha the complement of the buttons' alpha. The spinner is
        // invisible when idle, and the two cross-fade in step, e.g. buttons at 0.3 means spinner
        // at 0.7.
        CircularProgressIndicator(
            modifier = Modifier
                .size(24.dp)
                .alpha(1f - alpha.value),
            color = EloTheme.colors.contentColor,
            strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
        )
    }
}

/**
 * Emits two Texts with no container of their own, so they stack inside the caller's Column. The
 * subline gets extra 30dp side insets, the neutral dark colour, and the caption style unless
 * sublineStyle is given.
 */
@Composable
fun FriendshipText(
    headline: String,
    subline: String,
    sublineStyle: TextStyle? = null
) {
    Text(
        modifier = Modifier.padding(
            top = 12.dp,
        ),
        text = headline,
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.subtitle1,
    )
    Text(
        modifier = Modifier.padding(
            start = 30.dp,
            top = 12.dp,
            end = 30.dp
        ),
        text = subline,
        color = EloTheme.colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = sublineStyle ?: EloTheme.typography.caption
    )
}

/**
 * Draws a background (game stripe first, otherwise a user banner, otherwise nothing) in a
 * BoxWithConstraints. It then overlays a column whose spacer pushes the avatar row down so the
 * avatars overlap the background's bottom edge.
 */
@Composable
fun FriendshipHeader(
    gamePackage: GamePackage?,
    user: User?,
    title: UserTitle?,
    actor: User? = null,
    actorTitle: UserTitle? = null
) {
    // Targets actor itself, so alpha is 1 whenever an actor is present. Because the transition
    // starts at its initial target, a card composed with an actor already set shows the actor at
    // full opacity with no fade. The one-second fade only runs when actor changes from null to
    // non-null later. When actor goes back to null, the icon and avatar are removed at once, so no
    // fade-out is seen.
    val transition = updateTransition(actor, label = "friendship_header_transition")

    val alpha by transition.animateFloat(
        transitionSpec = {
            tween(durationMillis = 1000)
        },
        label = "alpha",
    ) { active ->
        if (active != null) 1f else 0f
    }

    BoxWithConstraints {
        if (gamePackage != null) {
            GamePackageStripe(
                gamePackage = gamePackage,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
            )
        } else if (user != null) {
            UserBanner(
                user = user,
                modifier = if (user.profileHeaderAsset == null) {
                    // Without a header asset the banner is a flat 6:1 strip; with one it uses the
                    // 2048:1000 ratio.
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(6f)
                } else {
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(2048f / 1000f)
                }
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (gamePackage != null) {
                // The game stripe is 52dp tall, so a 20dp spacer lets the 90dp avatars overlap the
                // stripe by 32dp.
                Spacer(modifier = Modifier.height(20.dp))
            } else if (user != null) {
                // The divisors equal the banner aspect ratios, so primaryHeight is the banner's
                // height. For example, at maxWidth 360dp with an asset: 360 / 2.048 ≈ 175.8dp,
                // minus 45dp gives a 130.8dp spacer, and the avatars rise 45dp over the banner.
                // Without an asset: 360 / 6 = 60dp, minus 30dp gives a 30dp spacer, and the
                // avatars overlap by 30dp.
                val divisor = if (user.profileHeaderAsset != null) 2.048f else 6f
                val primaryHeight = this@BoxWithConstraints.maxWidth / divisor
                val secondaryHeight =
                    if (user.profileHeaderAsset != null) 45.dp else 30.dp

                Spacer(modifier = Modifier.height(primaryHeight - secondaryHeight))
            }

            // Centres the avatar, plus icon and actor avatar with 8dp gaps, bottom-aligned so the
            // smaller 40dp icon sits level with the avatars' lower edge.
            Row(
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp,
                    Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Bottom,
                modifier = Modifier
            ) {
                AvatarWithTitle(
                    user = user, title = title,
                    modifier = Modifier.size(90.dp)
                )
                if (actor != null) {
                    Image(
                        painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_add),
                        modifier = Modifier
                            .size(40.dp)
                            .alpha(alpha),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(EloTheme.colors.contentColor),
                    )
                    AvatarWithTitle(
                        user = actor, title = actorTitle,
                        modifier = Modifier
                            .size(90.dp)
                            .alpha(alpha),
                    )
                }

            }
        }
    }
}

/**
 * Draws an avatar that fills the caller's size, with a 3dp border in the base colour. The title
 * badge, if any, is laid over its bottom centre.
 */
@Composable
private fun AvatarWithTitle(
    user: User?,
    title: UserTitle?,
    modifier: Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        UserAvatar(
            user = user,
            modifier = Modifier.fillMaxSize(),
            borderWidth = 3.dp,
            borderColor = EloTheme.colors.baseColor,
        )
        if (title != null) {
            // Fully qualified because the name UserTitle is already taken by the imported business
            // type. The badge is 26dp tall and forced to its minimum intrinsic width, regardless
            // of the avatar box's constraints.
            com.obledex.app.compose.ui.UserTitle(
                title = title,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .requiredWidth(IntrinsicSize.Min)
                    .height(26.dp),
                textStyle = EloTheme.typography.button
            )
        }
    }
}
