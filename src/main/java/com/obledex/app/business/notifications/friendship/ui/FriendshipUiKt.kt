/*
 * Compose UI for friendship and group-invitation notifications. Each of the four screen
 * composables builds a centered column from a header (or a group icon), a headline/subline text
 * pair and a button block. The screens hold no state beyond animation. Clicks leave only through
 * the caller's onEvent callback, as FriendshipEvent.OkClicked or FriendshipEvent.CancelClicked.
 * Which strings and buttons appear is chosen purely from the flags and counts the caller passes,
 * and a busy flag cross-fades the buttons into a progress indicator.
 */
package com.obledex.app.business.notifications.friendship.ui

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.business.notifications.friendship.bloc.FriendshipEvent
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GroupIcon
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.legacy.R

/**
 * Screen for accepting a friendship. The subline picks the mutual-games variant whenever
 * activeMatchCount is not exactly 0 (0 gives the plain subline, while 3 or a negative count gives
 * the mutual-games one). busy is forwarded so the buttons fade out and are disabled while a
 * request runs.
 */
@Composable
fun AcceptFriendship(
    user: User?,
    title: Title?,
    gp: GamePackage?,
    activeMatchCount: Int,
    busy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
    accepted: Boolean = false,
    actorUser: User? = null,
    actorTitle: Title? = null
) {
    Column(
        modifier = modifier.padding(horizontal = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FriendshipHeader(gp, user, title, actorUser, actorTitle)

        // A null user falls back to the localized unknown-username string, so the headline and
        // subline format arguments always receive a name.
        val unknown = stringResource(com.obledex.app.ui.foundation.R.string.default_username_unknown)
        val username = user?.username ?: unknown
        FriendshipText(
            headline = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_headline, username),
            subline = if (activeMatchCount == 0) {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_subline, username)
            } else {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_subline_with_mutual_games, username)
            }
        )
        FriendshipButtons(
            okButtonText = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_button),
            cancelButtonText = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_not_now),
            onEvent = onEvent,
            busy = busy
        )
    }
}

/**
 * user is non-null here, so its username is used directly. requestSent switches every string at
 * once: after sending, the headline drops the name and the subline gains it. The button block also
 * shrinks to a single OK button, because the cancel text becomes null.
 */
@Composable
fun FriendshipRequest(
    user: User,
    title: Title?,
    gp: GamePackage?,
    isBusy: Boolean,
    requestSent: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // animateContentSize smooths the height change when requestSent removes the cancel button and
    // swaps the texts.
    Column(
        modifier = modifier
            .padding(horizontal = 15.dp)
            .animateContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FriendshipHeader(gp, user, title)
        val username = user.username
        FriendshipText(
            headline = if (requestSent) {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_request_sent_headline)
            } else {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_request_headline, username)
            },
            subline = if (requestSent) {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_request_sent_subline, username)
            } else {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_request_subline)
            }
        )
        FriendshipButtons(
            okButtonText = if (requestSent) {
                stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok)
            } else {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_request_button)
            },
            cancelButtonText = if (requestSent) {
                // A null cancel text hides the cancel button in FriendshipButtons and moves the
                // 20dp bottom padding onto the OK button.
                null
            } else {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_not_now)
            },
            onEvent = onEvent,
            busy = isBusy
        )
    }
}

/**
 * Unlike the other screens, this column adds no horizontal padding. busy is not passed, so the
 * single OK button stays enabled and the indicator stays invisible.
 */
@Composable
fun FriendshipAccepted(
    user: User?,
    title: Title?,
    gp: GamePackage?,
    actorUser: User,
    actorTitle: Title?,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        FriendshipHeader(gp, user, title, actorUser, actorTitle)
        FriendshipText(
            headline = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accepted_headline),
            subline = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accepted_subline, user?.username.orEmpty())
        )
        FriendshipButtons(
            okButtonText = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
            cancelButtonText = null,
            onEvent = onEvent
        )
    }
}

/**
 * Screen for a group invitation. It shows the group's icon in place of FriendshipHeader, and its
 * wording and buttons depend on memberLimitReached and isActorMember.
 */
@ExperimentalAnimationApi
@Composable
fun AcceptGroupInvitation(
    group: Group,
    user: User?,
    members: Map<String, User>,
    memberLimitReached: Boolean,
    isActorMember: Boolean,
    busy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier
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

        val unknown = stringResource(com.obledex.app.ui.foundation.R.string.default_username_unknown)
        val username = user?.username ?: unknown
        FriendshipText(
            headline = if (memberLimitReached) {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_group_headline_full)
            } else {
                stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_group_headline, username, group.name.orEmpty())
            },
            subline = when {
                isActorMember -> {
                    stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_group_subline_actor_is_member)
                }
                memberLimitReached -> {
                    stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_group_subline_full)
                }
                else -> {
                    stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_group_subline)
                }
            }
        )
        // The wrapper lambdas ignore the event FriendshipButtons hands them and send a fixed one
        // instead. With no cancel text only the OK button exists, so the incoming event would be
        // OkClicked anyway. Neither single-button branch passes busy.
        if (isActorMember) {
            FriendshipButtons(
                okButtonText = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_group_to_the_room),
                cancelButtonText = null,
                onEvent = {
                    onEvent(FriendshipEvent.OkClicked)
                }
            )
        } else if (memberLimitReached) {
            // When the group is full, the OK button is deliberately reported as CancelClicked, so
            // the caller treats it as dismissing the invitation rather than joining.
            FriendshipButtons(
                okButtonText = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                cancelButtonText = null,
                onEvent = {
                    onEvent(FriendshipEvent.CancelClicked)
                }
            )
        } else {
            FriendshipButtons(
                okButtonText = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_accept_group_button),
                cancelButtonText = stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_not_this_time),
                onEvent = onEvent,
                busy = busy
            )
        }
    }
}

/**
 * Emits two Text nodes with no container of its own, so the caller's Column stacks and centers
 * them. The subline is inset 30dp on each side, giving it a narrower wrap width than the headline.
 */
@Composable
fun FriendshipText(headline: String, subline: String) {
    Text(
        text = headline,
        modifier = Modifier.padding(top = 12.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.subtitle1
    )
    Text(
        text = subline,
        modifier = Modifier.padding(start = 30.dp, top = 12.dp, end = 30.dp),
        color = EloTheme.colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.caption
    )
}

/**
 * The OK button is always shown, and the cancel button only when cancelButtonText is non-null.
 * cancelButtonIsNormalButton chooses between a filled EloButton with secondary colors and a plain
 * text button. Both emit CancelClicked.
 */
@Composable
fun FriendshipButtons(
    okButtonText: String,
    cancelButtonText: String? = null,
    onEvent: (FriendshipEvent) -> Unit,
    busy: Boolean = false,
    cancelButtonIsNormalButton: Boolean = false
) {
    // remember keeps one Animatable across recompositions. Because it starts at 1, a block first
    // composed with busy=true is visible for a moment and then fades out.
    val alpha = remember { Animatable(1f) }
    // Keyed on busy, so each change cancels the running animation and continues from the current
    // value. Toggling busy mid-fade therefore reverses smoothly instead of jumping.
    LaunchedEffect(busy) {
        alpha.animateTo(if (busy) 0f else 1f)
    }
    // The Box stacks the buttons and the progress indicator in the same centered spot. The buttons
    // use alpha and the indicator uses 1 - alpha, so they cross-fade: at alpha 0.25 the buttons
    // show at 25% and the spinner at 75%.
    Box(contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.alpha(alpha.value),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The bottom padding goes on the OK button only when it is the last element. Otherwise
            // the cancel button below carries the 20dp.
            EloButton(
                text = okButtonText,
                onClick = { onEvent(FriendshipEvent.OkClicked) },
                modifier = Modifier.padding(
                    top = 15.dp,
                    bottom = if (cancelButtonText == null) 20.dp else 0.dp
                ),
                enabled = !busy
            )
            if (cancelButtonText != null) {
                if (cancelButtonIsNormalButton) {
                    EloButton(
                        onClick = { onEvent(FriendshipEvent.CancelClicked) },
                        modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
                        enabled = !busy,
                        colors = EloButtonDefaults.secondaryButtonColors(),
                    ) {
                        Text(text = cancelButtonText)
                    }
                } else {
                    EloTextButton(
                        text = cancelButtonText,
                        textColor = EloTheme.colors.secondaryColor,
                        onClick = { onEvent(FriendshipEvent.CancelClicked) },
                        modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
                        enabled = !busy
                    )
                }
            }
        }
        // The indicator is always composed. At alpha 1 (not busy) it is fully transparent rather
        // than removed from the layout.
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
 * Draws the game-package stripe when gp is non-null, with the user's avatar centered over it. When
 * an actor is given, a plus icon and the actor's avatar are added to the right of the user's
 * avatar.
 */
@Composable
fun FriendshipHeader(
    gp: GamePackage?,
    user: User?,
    title: Title?,
    actor: User? = null,
    actorTitle: Title? = null
) {
    // When actor changes from null to non-null, alpha animates from 0 to 1 over 750ms after a
    // 1500ms delay, so the icon and avatar appear about 2.25s later. If actor is already non-null
    // on first composition, updateTransition starts at that state, and alpha is 1 with no fade.
    val transition = updateTransition(actor, label = "friendship_header_transition")
    val alpha by transition.animateFloat(
        transitionSpec = {
            tween(
                durationMillis = 750,
                delayMillis = 1_500,
                easing = EaseIn
            )
        },
        label = "alpha"
    ) {
        if (it == null) 0f else 1f
    }

    // The Box height comes from the 110dp row (90dp avatar plus 20dp top padding), so the centered
    // avatars cover the lower part of the 52dp stripe.
    Box(contentAlignment = Alignment.TopStart) {
        if (gp != null) {
            EloImage(
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth(),
                uri = gp.stripeUrl,
                contentDescription = null,
                builder = {
                    crossfade(true)
                }
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(top = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(
                avatarURL = user?.avatarURL,
                title = title,
                modifier = Modifier.size(90.dp),
                titleSize = 26.dp,
                textStyle = EloTheme.typography.button
            )
            // The actor content is removed as soon as actor becomes null. The transition's fade
            // back to 0 is therefore never visible; only the fade-in is seen.
            if (actor != null) {
                Image(
                    modifier = Modifier
                        .size(40.dp)
                        .alpha(alpha),
                    painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_add),
                    colorFilter = ColorFilter.tint(EloTheme.colors.contentColor),
                    contentDescription = null
                )
                Avatar(
                    avatarURL = actor.avatarURL,
                    title = actorTitle,
                    modifier = Modifier
                        .size(90.dp)
                        .alpha(alpha),
                    titleSize = 26.dp,
                    textStyle = EloTheme.typography.button
                )
            }
        }
    }
}
