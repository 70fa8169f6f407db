/*
 * Renders a group profile screen from a bloc's state and lets the acting member swipe another
 * member's row to reveal controls for promoting, demoting or removing that member. GroupProfile
 * resolves the bloc, collects it as Compose state and passes the state plus the bloc's add
 * function down, so every user action travels back as a GroupProfileEvent. RemovableMember works
 * out from the actor's and member's roles which controls apply and how far the row may slide.
 * ChangeMemberRoles and RemoveMember turn taps into events and show a spinner while the busy state
 * names the same user. Pressable and ChangeMemberRole supply the tappable halves of the role
 * button, dimmed when no role change is possible.
 */
package com.obledex.app.feature.groups.ui.profile.ui

import androidx.annotation.DrawableRes
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.rememberDismissState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.SwipeToReveal
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.canPromoteTo
import com.obledex.app.core.business.group.canRemove
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileBloc
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileEvent
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileState

import org.koin.core.context.GlobalContext

@Composable
fun GroupProfile() {
    // This empty array is spread into getViewModel below, so no extra constructor arguments reach
    // the bloc.
    val parameters = arrayOf<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    // This is null when no view model is provided through the composition, which triggers the
    // fallback to the current screen.
    val current = LocalViewModel.current
    // Takes the provided view model, falling back to the one of the current screen.
    val bloc: GroupProfileBloc = remember(parameters) {
        val viewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with an IllegalArgumentException naming the current screen when neither source
        // yields a view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The view model is either the bloc itself or is cast to NavigationViewModel and asked to
        // produce one. Any other type makes the cast throw a ClassCastException.
        if (GroupProfileBloc::class.isInstance(viewModel)) {
            viewModel as GroupProfileBloc
        } else {
            (viewModel as NavigationViewModel).getViewModel(GroupProfileBloc::class, *parameters)
        }
    }
    // The first frame starts from currentState before the flow emits, and bloc::add is the single
    // channel for every event raised below.
    GroupProfileContent(bloc.collectAsState(bloc.currentState).value, bloc::add)
}

@Composable
private fun GroupProfileContent(
    state: GroupProfileState,
    onEvent: (GroupProfileEvent) -> Unit
) {
    // Sets the theme content color for all three branches, so icons and text that don't pick a
    // color inherit it.
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        // The when covers every state. The error branch shows only a generic error headline over
        // empty-state artwork, with no detail text.
        when (state) {
            is GroupProfileState.Loading -> Loading()
            is GroupProfileState.Error -> EmptyStateView(
                headline = stringResource(com.obledex.app.ui.foundation.R.string.dialog_title_error),
                null,
                uri = EloEmptyStateUris.empty,
                modifier = Modifier.fillMaxSize()
            )
            is GroupProfileState.Loaded -> GroupProfileLoaded(state, onEvent)
        }
    }
}

@Composable
fun RemovableMember(
    isActor: Boolean,
    actorRole: MemberRole?,
    userId: String,
    busy: GroupProfileState.Busy?,
    memberRole: MemberRole,
    onEvent: (GroupProfileEvent) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (offset: Int) -> Unit
) {
    // A null actor role is treated as Everyone for this check. The early return below still shows
    // plain content whenever actorRole is null.
    val removable = (actorRole ?: MemberRole.Everyone).canRemove(memberRole)
    // Promotion targets the role one priority number lower. For a member at priority p it looks up
    // p - 1 and keeps that role only if it exists and the actor may move this member to it.
    val roleToPromote = memberRole.priority
        .minus(1)
        .let { MemberRole.roleByPriority(it) }
        ?.takeIf { role ->
            actorRole?.canPromoteTo(memberRole, role) == true
        }
    // Demotion looks the other way, at priority p + 1, under the same existence and permission
    // checks.
    val roleToDemote = memberRole.priority
        .plus(1)
        .let { MemberRole.roleByPriority(it) }
        ?.takeIf { role ->
            actorRole?.canPromoteTo(memberRole, role) == true
        }
    val roleChangeable = roleToPromote != null || roleToDemote != null
    // The actor's own row, an actor with no role, and a member the actor can neither remove nor
    // move all render as plain content with offset 0 and no swipe.
    if (isActor || actorRole == null || !removable && !roleChangeable) {
        content(0)
        return
    }

    // Holds the swipe position that SwipeToReveal reads and updates.
    val state = rememberDismissState()

    BoxWithConstraints(modifier) {
        SwipeToReveal(
            state,
            offset = if (roleChangeable) {
                maxHeight * 2
            } else {
                maxHeight
            },
            revealedContent = {
                Spacer(Modifier.weight(1f))
                if (roleChangeable) {
                    // Its spinner shows only when the bloc is busy changing a role and the busy
                    // user matches this row.
                    ChangeMemberRoles(
                        userId,
                        roleToPromote,
                        roleToDemote,
                        (busy as? GroupProfileState.Busy.ChangingMemberRole)?.userId == userId,
                        onEvent
                    )
                }
                if (removable) {
                    // Its spinner shows only when the bloc is busy removing this particular user.
                    RemoveMember(userId, (busy as? GroupProfileState.Busy.RemovingMember)?.userId == userId, onEvent)
                }
            },
            content = { offset ->
                content(offset)
            }
        )
    }
}

/**
 * A clickable box with a ripple and the Button role. When disabled it ignores taps and lowers
 * LocalContentAlpha to ContentAlpha.disabled, so children that read that alpha draw dimmed.
 */
@Composable
private fun Pressable(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier
            .clickable(
                interactionSource,
                ripple(),
                enabled,
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center,
        content = {
            val alpha = if (enabled) {
                LocalContentAlpha.current
            } else {
                ContentAlpha.disabled
            }
            CompositionLocalProvider(LocalContentAlpha provides alpha) {
                content()
            }
        }
    )
}

@Composable
private fun ChangeMemberRole(
    role: MemberRole?,
    @DrawableRes iconId: Int,
    modifier: Modifier,
    onPress: () -> Unit
) {
    // Only enabled when a target role exists. The icon is drawn faintly in both cases, at alpha
    // 0.25 when a target exists and 0.15 when it doesn't.
    Pressable(onPress, modifier = modifier, enabled = role != null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Icon(
                painterResource(iconId),
                null,
                modifier = Modifier.align(Alignment.Center)
                    .fillMaxHeight()
                    .aspectRatio(1f)
                    .alpha(if (role != null) 0.25f else 0.15f),
                tint = EloTheme.colors.baseColor
            )
            if (role != null) {
                val roleName = stringResource(
                    when (role) {
                        MemberRole.Owner -> R.string.group_profile_owner
                        MemberRole.Admin -> R.string.group_profile_admin
                        MemberRole.Moderator -> R.string.group_profile_moderator
                        // Everyone, Invitee and unknown roles have no label of their own and read
                        // as a member.
                        MemberRole.Member, MemberRole.Everyone, MemberRole.Invitee, is MemberRole.Unknown -> R.string.group_profile_member
                    }
                )

                // A bold copy in the content color, shifted by 1 dp, is drawn first. The regular
                // base-color text drawn next sits over it as a drop shadow.
                Text(
                    text = roleName,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .offset(x = 1.dp, y = 1.dp),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.caption.copy(fontWeight = FontWeight.Bold),
                )

                Text(
                    text = roleName,
                    modifier = Modifier.align(Alignment.Center),
                    color = EloTheme.colors.baseColor,
                    style = EloTheme.typography.caption,
                )
            }
        }
    }
}

@Composable
private fun ChangeMemberRoles(
    userId: String,
    roleUp: MemberRole?,
    roleDown: MemberRole?,
    busy: Boolean,
    onEvent: (GroupProfileEvent) -> Unit
) {
    // The square fades to the neutral color while this member's role change is in progress and
    // back to transparent when it ends.
    val roleChangeColor by animateColorAsState(
        if (busy) {
            EloTheme.colors.neutralColor
        } else {
            Color.Transparent
        }
    )

    Box(
        modifier = Modifier
            .background(roleChangeColor)
            .aspectRatio(1f)
            .fillMaxHeight(),
        contentAlignment = Alignment.Center
    ) {
        // Cross-fades between a spinner and the split button. The top half promotes on the primary
        // color and the bottom half demotes on the dark neutral color.
        Crossfade(busy) { changing ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                if (changing) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(34.dp)
                            .padding(5.dp),
                        color = EloTheme.colors.baseColor
                    )
                } else {
                    ChangeMemberRole(
                        role = roleUp,
                        iconId = com.obledex.app.ui.assets.R.drawable.icon_change_up,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .fillMaxHeight(0.5f)
                            .fillMaxWidth()
                            .background(EloTheme.colors.primaryColor),
                        {
                            // This check smart-casts roleUp to non-null for the event. The half is
                            // already disabled when roleUp is null.
                            if (roleUp != null) {
                                onEvent(GroupProfileEvent.ChangeMemberRole(userId, roleUp))
                            }
                        }
                    )
                    ChangeMemberRole(
                        role = roleDown,
                        iconId = com.obledex.app.ui.assets.R.drawable.icon_change_down,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxHeight(0.5f)
                            .fillMaxWidth()
                            .background(EloTheme.colors.neutralDarkColor),
                        {
                            // Same null guard for the demote half, matching its disabled state.
                            if (roleDown != null) {
                                onEvent(GroupProfileEvent.ChangeMemberRole(userId, roleDown))
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * A square warning-colored button as tall as the row, with a label along its bottom edge.
 */
@Composable
private fun RemoveMember(
    userId: String,
    busy: Boolean,
    onEvent: (GroupProfileEvent) -> Unit
) = Box(
    modifier = Modifier
        .background(EloTheme.colors.warningColor2)
        .aspectRatio(1f)
        .fillMaxHeight(),
    contentAlignment = Alignment.Center
) {
    // Each tap sends a RemoveMember event for this user. The bloc reports progress back through
    // the busy state.
    IconButton(
        onClick = {
            onEvent(GroupProfileEvent.RemoveMember(userId))
        },
        modifier = Modifier.align(Alignment.Center)
    ) {
        // Swaps the remove icon for a spinner while this user's removal is in progress.
        Crossfade(targetState = busy) {
            if (it) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(width = 34.dp, height = 34.dp)
                        .padding(5.dp),
                    color = EloTheme.colors.baseColor
                )
            } else {
                Icon(
                    painterResource(com.obledex.app.ui.assets.R.drawable.icon_remove),
                    null,
                    modifier = Modifier.fillMaxSize(),
                    tint = EloTheme.colors.baseColor
                )
            }
        }
    }

    // Drawn after the IconButton at the bottom of the same box, so it sits over the lower edge of
    // the button.
    Text(
        text = stringResource(R.string.group_profile_remove_member),
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 4.dp),
        color = EloTheme.colors.baseColor,
        style = EloTheme.typography.caption
    )
}
