package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState

// Lays out the relationship actions (befriend, unblock, chat, match and related actions)
// for a loaded profile.
@Composable
private fun UserProfileRelationship(
    state: UserProfileState.Loaded,
    onEvent: (UserProfileEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val isVacation = state.user.status == UserStatus.Vacation
    // Nothing is drawn for profiles without CTAs or for deleted or suspended users, and this check
    // comes before the busy state, so those users never show a spinner either.
    if (!state.withCTA || state.user.isDeleted() || state.user.isSuspended()) return
    // While a relationship update is in flight, a spinner replaces every action. The row keeps the
    // standard button height so the header does not jump when buttons return.
    if (state.isBusy is UserProfileState.Busy.UpdatingRelationship) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier.height(ButtonDefaults.MinHeight),
        ) {
            LoadingIndicator()
        }
    } else if (state.isEloAccount) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = modifier.fillMaxWidth()
        ) {
            EloButton(
                text = stringResource(R.string.user_profile_feedback),
                onClick = {
                    onEvent(UserProfileEvent.Feedback)
                },
            )

            EloTextButton(
                onClick = {
                    onEvent(UserProfileEvent.EloNews)
                },
                text = stringResource(R.string.user_profile_elo_news),
                textColor = EloTheme.colors.secondaryColor,
            )
        }
    } else if (state.relationship is Relationship.Blocked) {
        EloTextButton(
            onClick = {
                onEvent(UserProfileEvent.UnblockUser)
            },
            text = stringResource(R.string.user_profile_unblock_user, state.user.username),
            textColor = EloTheme.colors.secondaryColor,
            modifier = modifier,
        )
    } else if (state.relationship is Relationship.InverseBlocked || state.relationship is Relationship.DeniedFriendRequest) {
        // no relationship actions are offered in these cases
    } else if (state.relationship is Relationship.InverseFriendRequest) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = modifier.fillMaxWidth()
        ) {
            EloButton(
                text = stringResource(R.string.user_profile_befriend),
                onClick = {
                    onEvent(UserProfileEvent.Befriend)
                },
            )

            // deny
            EloTextButton(
                onClick = {
                    onEvent(UserProfileEvent.RemoveFriend)
                },
                text = stringResource(R.string.user_profile_deny_friend_request),
                textColor = EloTheme.colors.secondaryColor,
                modifier = Modifier.padding(top = 12.dp),
            )
        }
    } else if (state.relationship !is Relationship.FriendRequest && state.relationship !is Relationship.Friend) {
        // Reached only for relationships not handled above and neither FriendRequest nor Friend,
        // so both befriend and match are offered.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
            modifier = modifier
        ) {
            EloButton(
                text = stringResource(R.string.user_profile_befriend),
                onClick = {
                    onEvent(UserProfileEvent.Befriend)
                },
            )

            // A user on vacation still sees the match button, but it is disabled.
            EloButton(
                text = stringResource(R.string.user_profile_start_a_match),
                onClick = {
                    onEvent(UserProfileEvent.StartMatch)
                },
                enabled = !isVacation,
            )
        }
    } else {
        // Only FriendRequest or Friend reach this branch, so FriendsOnly chat is hidden while a
        // request is still pending.
        val chatPreference = state.user.chatPreference
        val showChat = when (chatPreference) {
            ChatPreference.Disabled -> false
            ChatPreference.FriendsOnly -> {
                state.relationship is Relationship.Friend
            }

            else -> true
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = modifier.fillMaxWidth(),
        ) {
            if (showChat) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp)
                ) {
                    // && binds tighter than ||, so this reads Default, or FriendsOnly together
                    // with Friend. Any other preference leaves chat alone in the row.
                    if (state.user.gameChallengePreference == GameChallengePreference.Default ||
                        state.user.gameChallengePreference == GameChallengePreference.FriendsOnly && state.relationship is Relationship.Friend
                    ) {
                        EloButton(
                            text = stringResource(R.string.user_profile_start_a_match),
                            onClick = {
                                onEvent(UserProfileEvent.StartMatch)
                            },
                            enabled = !isVacation,
                            modifier = Modifier
                                .weight(1f)
                        )
                    }

                    // The 12dp start padding applies even when the match button is absent, so a
                    // lone chat button is inset by an extra 12dp.
                    EloButton(
                        text = stringResource(R.string.user_profile_chat),
                        onClick = {
                            onEvent(UserProfileEvent.Chat)
                        },
                        colors = EloButtonDefaults.tertiaryButtonColors(),
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .weight(1f)
                    )
                }
            } else {
                // This branch uses the caller's modifier rather than the row layout, because chat
                // is hidden here.
                EloButton(
                    text = stringResource(R.string.user_profile_start_a_match),
                    onClick = {
                        onEvent(UserProfileEvent.StartMatch)
                    },
                    modifier = modifier,
                    enabled = !isVacation,
                )
            }

            // Only an outgoing request can be withdrawn. Incoming requests are handled by the
            // InverseFriendRequest branch.
            if (state.relationship is Relationship.FriendRequest) {
                // withdrawal
                EloTextButton(
                    onClick = {
                        onEvent(UserProfileEvent.CancelFriendRequest)
                    },
                    text = stringResource(R.string.user_profile_withdraw_request),
                    textColor = EloTheme.colors.secondaryColor,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
        }
    }
}
