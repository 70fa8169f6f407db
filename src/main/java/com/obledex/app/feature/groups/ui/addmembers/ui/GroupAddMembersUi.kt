/*
 * Renders one row of the group add-members list: avatar, display name with nickname, and a status
 * line from UserInformation. Selection, existing membership and blacklist status come from the
 * caller. A tap only sends GroupAddMembersEvent.UserClicked through onEvent, so whatever handles
 * that event decides the selection. A user can be picked only when member is null and
 * isBlacklisted is false, and that one test sets both the dimming and whether the click is
 * enabled.
 */
package com.obledex.app.feature.groups.ui.addmembers.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.PaddedRoundedCornerShape
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UserInformation
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.friends.ExtendedUser
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.addmembers.bloc.GroupAddMembersEvent

@Composable
fun UserItem(
    user: ExtendedUser,
    member: Member?,
    isSelected: Boolean,
    isBlacklisted: Boolean,
    onEvent: (GroupAddMembersEvent) -> Unit,
    modifier: Modifier = Modifier,
    actorUserId: String? = null
) {
    // Only a selected row gets the half-transparent primary-light background. An unselected row
    // adds an empty Modifier, so the chain below keeps the same shape either way.
    val backgroundModifier = if (isSelected) {
        Modifier.background(
            EloTheme.colors.primaryLightColor.copy(alpha = 0.5f),
            PaddedRoundedCornerShape(12.dp, PaddingValues(6.dp))
        )
    } else Modifier
    Row(
        // Existing members and blacklisted users are dimmed and cannot be selected
        modifier = modifier
            .then(backgroundModifier)
            .then(
                if (member == null && !isBlacklisted) Modifier else Modifier.alpha(
                    0.3f
                )
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = member == null && !isBlacklisted,
                onClick = remember(onEvent, user) {
                    {
                        // The click lambda is remembered with onEvent and user as keys, so it is
                        // rebuilt only when one of them changes. Because indication is null, a tap
                        // shows no ripple.
                        onEvent(GroupAddMembersEvent.UserClicked(user))
                    }
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar sits 30dp in from the start edge and is a 38dp square.
        UserAvatar(
            user = user.user,
            modifier = Modifier
                .padding(start = 30.dp)
                .size(38.dp),
        )

        Column(
            modifier = Modifier
                .padding(start = 20.dp, end = 15.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f, fill = false) lets the name shrink and end in an ellipsis once space
                // runs out, without stretching to push the nickname to the far edge.
                // alignByBaseline lines up the two texts, which use different styles.
                Text(
                    text = username(user.user),
                    modifier = Modifier
                        .weight(1.0f, false)
                        .alignByBaseline(),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.subtitle1
                )

                // The nickname has no weight, so the Row measures it first and the name gets
                // whatever width is left.
                Text(
                    text = " - @" + user.nickname,
                    modifier = Modifier
                        .alignByBaseline(),
                    color = EloTheme.colors.contentColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.overline
                )
            }

            UserInformation(
                user = user.user,
                relationship = user.relationship,
                chat = user.chat,
                lastGame = user.lastGame,
                infoText = if (member != null) buildAnnotatedString {
                    // An Invitee role shows "already invited" and any other role shows "already a
                    // member". Membership is checked before the blacklist, so a blacklisted user
                    // who is also a member gets the member text. A selectable user gets a null
                    // infoText.
                    append(stringResource(if (member.role == MemberRole.Invitee) R.string.group_add_members_is_already_invited else R.string.group_add_members_is_already_a_member))
                } else if (isBlacklisted) buildAnnotatedString {
                    append(stringResource(R.string.group_add_members_is_blacklisted))
                } else null,
                onlineStatus = LocalOnlineStatus.current.value[user.userId],
                actorUserId = actorUserId
            )
        }
    }
}
