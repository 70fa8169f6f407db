package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenu
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.feature.user.R as UserR
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState
import com.obledex.app.ui.assets.R
import org.koin.compose.koinInject

@Composable
private fun UserDropdownMenu(
    expanded: Boolean,
    state: UserProfileState.Loaded,
    reportUser: MutableState<Boolean>,
    suspendUser: MutableState<Boolean>,
    onEvent: (UserProfileEvent) -> Unit,
    offset: DpOffset = DpOffset.Zero,
    onDismissRequest: () -> Unit,
) {
    // Returning before DropdownMenu keeps the menu and its koinInject lookups out of composition
    // entirely while collapsed.
    if (!expanded) return
    val isBlocked = state.relationship is Relationship.Blocked

    DropdownMenu(
        onDismissRequest = onDismissRequest,
        offset = offset,
    ) {
        if (state.userLink != null) {
            val navigation: EloNavigation = koinInject()
            DropdownMenuTextEntry(
                iconRes = R.drawable.icon_share,
                text = stringResource(UserR.string.user_profile_share_invitation_link),
                onClick = {
                    onDismissRequest()
                    state.userLink?.let { navigation.share(it) }
                },
            )
        }

        // Lets the actor withdraw being recorded as this user's inviter.
        if (state.isInvitedByActor())
            DropdownMenuTextEntry(
                iconRes = R.drawable.icon_gift,
                text = stringResource(UserR.string.user_profile_not_invited_by_me),
                onClick = {
                    onDismissRequest()
                    onEvent(UserProfileEvent.NotInvitedByMe)
                },
            )

        // Hidden when either side has blocked the other, and only offered while the actor has no
        // inviter recorded (null and empty count alike).
        if (!isBlocked && state.relationship !is Relationship.InverseBlocked)
            if (state.actor.invitedBy.orEmpty().isEmpty() && state.isInvitedMeToEloEnabled()) {
                val snackbarManager: SnackbarManager = koinInject()
                DropdownMenuTextEntry(
                    iconRes = R.drawable.icon_gift,
                    text = stringResource(UserR.string.user_profile_invited_me_to_elo),
                    onClick = {
                        onEvent(UserProfileEvent.InvitedMeToElo(onDismissRequest, snackbarManager))
                    },
                )
            }

        // Drawn unconditionally, even when no entry precedes it.
        Divider(color = EloTheme.colors.neutralDarkColor)

        // Only Friend and InverseFriendRequest add an entry; every other relationship adds
        // nothing.
        when (state.relationship) {
            is Relationship.Friend -> DropdownMenuTextEntry(
                iconRes = R.drawable.icon_person_remove,
                text = stringResource(UserR.string.user_profile_cancel_friendship),
                textColor = EloTheme.colors.warningColor2,
                onClick = {
                    onEvent(UserProfileEvent.CancelFriendship)
                    onDismissRequest()
                },
            )
            is Relationship.InverseFriendRequest -> DropdownMenuTextEntry(
                iconRes = R.drawable.icon_person_remove,
                text = stringResource(UserR.string.user_profile_deny_friend_request),
                textColor = EloTheme.colors.warningColor2,
                onClick = {
                    onEvent(UserProfileEvent.DenyFriendRequest)
                    onDismissRequest()
                },
            )
            else -> Unit
        }

        // Always present; InverseBlocked counts as not blocked, so that case offers Block.
        DropdownMenuTextEntry(
            iconRes = R.drawable.icon_block,
            text = blockUserLabel(isBlocked, state.user),
            textColor = EloTheme.colors.warningColor2,
            onClick = {
                onEvent(if (isBlocked) UserProfileEvent.UnblockUser else UserProfileEvent.BlockUser)
                onDismissRequest()
            },
        )

        if (state.canBeReported) {
            Divider(color = EloTheme.colors.neutralDarkColor)

            DropdownMenuTextEntry(
                iconRes = R.drawable.icon_warning,
                text = stringResource(UserR.string.user_profile_report),
                textColor = EloTheme.colors.warningColor2,
                withDivider = true,
                onClick = {
                    reportUser.value = true
                    onDismissRequest()
                },
            )
            // Suspend needs both canBeReported and a TeamMember or Mentor actor role.
            if (state.actor.role == UserRole.TeamMember || state.actor.role == UserRole.Mentor)
                DropdownMenuTextEntry(
                    iconRes = R.drawable.icon_warning,
                    text = stringResource(UserR.string.user_profile_suspend),
                    textColor = EloTheme.colors.warningColor2,
                    withDivider = true,
                    onClick = {
                        suspendUser.value = true
                        onDismissRequest()
                    },
                )
        }
    }
}
