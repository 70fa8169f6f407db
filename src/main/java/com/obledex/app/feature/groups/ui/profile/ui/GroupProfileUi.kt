/*
 * Compose building blocks for a group profile screen: an invite entry that shows the member count,
 * a notice for when the member limit is reached, a full row per member and a compact row per
 * invitee. Three of the four take an onEvent callback and turn taps into GroupProfileEvent values,
 * leaving state and navigation to the caller. The member and invitee rows receive already-resolved
 * User, UserInfos, OnlineStatus, Relationship and Member data and only render it. Text comes from
 * string resources, and entry dates are formatted with the platform DateUtils.
 */
package com.obledex.app.feature.groups.ui.profile.ui

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UserInformation
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.lastActivityTimeString
import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileEvent
import com.obledex.app.feature.groups.ui.ui.MemberRoleBadge
import com.obledex.app.ui.assets.R
import java.util.Date
import java.util.Locale

/**
 * The whole row and the inner icon button both send GroupProfileEvent.InviteMember, so a tap
 * anywhere in the row has the same effect.
 */
@Composable
fun InviteMembers(
    group: Group,
    actorIsAdminOrModerator: Boolean,
    onEvent: (GroupProfileEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(EloTheme.itemSizes.listHeight)
            .clickable { onEvent(GroupProfileEvent.InviteMember) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .padding(start = 15.dp)
                .size(58.dp),
            contentAlignment = Alignment.Center
        ) {
            EloIconButton(
                painter = painterResource(R.drawable.icon_add),
                size = 53.dp,
                iconSize = 24.dp,
                onClick = { onEvent(GroupProfileEvent.InviteMember) },
            )
        }

        // The box fills the rest of the row so the label column can sit at CenterStart while the
        // member count is pinned to the TopEnd corner independently.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .padding(start = 15.dp, end = 15.dp)
                    .align(Alignment.CenterStart),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(com.obledex.app.feature.groups.R.string.group_profile_invite_members),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.subtitle1,
                )
                // Every viewer sees the title, but only admins or moderators get the explanatory
                // subline.
                if (actorIsAdminOrModerator) {
                    Text(
                        text = stringResource(com.obledex.app.feature.groups.R.string.group_profile_invite_members_subline),
                        color = EloTheme.colors.neutralDarkColor,
                        style = EloTheme.typography.caption,
                    )
                }
            }
            Row(
                modifier = Modifier
                    .padding(top = 15.dp, end = 15.dp)
                    .align(Alignment.TopEnd),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically

            ) {
                Icon(
                    painter = painterResource(id = R.drawable.icon_group),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 1.dp)
                        .size(15.dp),
                    tint = EloTheme.colors.neutralDarkColor,
                )

                // The member count is formatted through the integer_label resource and then the
                // literal " / 50" is appended, so 12 members render as the formatted 12 followed
                // by " / 50"; the cap text is fixed here rather than taken from a parameter.
                val membersCount =
                    stringResource(
                        id = com.obledex.app.ui.foundation.R.string.integer_label,
                        group.members.size,
                    ) + " / 50"

                Text(
                    text = membersCount,
                    modifier = Modifier.padding(start = 2.dp),
                    color =  EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.caption.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}

/**
 * Shows the limit message with memberLimit as its format argument; it takes no callback and reacts
 * to no input.
 */
@Composable
fun MemberLimitReached(
    memberLimit: Int,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters: the first padding makes an outer margin outside the tinted rounded
    // background, and the later 20 dp padding spaces the text inside it.
    Box(
        modifier = modifier
            .padding(horizontal = 15.dp)
            .background(
                color = EloTheme.colors.contentColor.copy(0.05f),
                shape = RoundedCornerShape(6.dp),
            )
            .padding(20.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(com.obledex.app.feature.groups.R.string.group_profile_member_limit_reached, memberLimit),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.body2,
        )
    }
}

/**
 * A list row for one member: a tap on the row opens the chat, a tap on the avatar opens the
 * profile, and the dice button sends PlayWith; the actor's own row drops the information line and
 * the dice button.
 */
@Composable
fun GroupMember(
    actorUserId: String,
    user: User,
    userInfos: UserInfos,
    onlineStatus: OnlineStatus?,
    relationship: Relationship?,
    member: Member,
    onEvent: (GroupProfileEvent) -> Unit,
    modifier: Modifier = Modifier,
    withLastOnline: Boolean = false,
) {
    // Compared by userId, so the viewer's own entry is recognised even if the User objects differ.
    val isActor = actorUserId == user.userId
    // The chat tap is enabled only for Friend or RecentlyMet; a null or any other relationship
    // leaves the row itself inert.
    Row(
        modifier = modifier
            .height(EloTheme.itemSizes.listHeight)
            .clickable(
                enabled = relationship is Relationship.Friend || relationship is Relationship.RecentlyMet,
                onClick = { onEvent(GroupProfileEvent.GotoChat(user.userId)) }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar has its own clickable, so a tap on it opens the profile instead of reaching
        // the row's chat handler.
        UserAvatar(
            modifier = Modifier
                .padding(start = 15.dp)
                .size(58.dp)
                .clickable(onClick = { onEvent(GroupProfileEvent.GotoUserProfile(user.userId)) }),
            user = user,
        )

        Column(
            modifier = Modifier
                .padding(start = 15.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            UsernameRow(
                user = user,
                title = user.title,
                onlineStatus = onlineStatus,
                isActor = isActor,
            )
            // A member without an entry date is treated as having joined now, so today's date is
            // shown.
            val entryDate = member.entryDate ?: Date()
            val rawEntryDate = entryDate.time

            // Lowercase the first letter of the formatted date
            val entryDateString =
                DateUtils.formatDateTime(
                    LocalContext.current,
                    rawEntryDate,
                    DateUtils.FORMAT_SHOW_DATE,
                ).replaceFirstChar { it.lowercase(Locale.getDefault()) }

            // The role badge is shown for every member, including the actor.
            MemberRoleBadge(role = member.role)

            // For other members the relationship passed to UserInformation is looked up in
            // userInfos by userId, which is a different source from the relationship parameter
            // that controls the row click.
            if (!isActor) {
                UserInformation(
                    user = user,
                    relationship = userInfos.relationships[user.userId],
                    chat = userInfos.chats[user.userId],
                    lastGame = userInfos.lastGames[user.userId],
                    onlineStatus = onlineStatus,
                    infoText = buildAnnotatedString {
                        // withLastOnline chooses between a last-activity text and the "entry date"
                        // text built from entryDateString.
                        if (withLastOnline) {
                            // A missing presence timestamp counts as 0 so it cannot win the
                            // comparison below.
                            val lastActivity = onlineStatus?.timestamp ?: 0L
                            // Prefers the stored last activity date, falls back to the last login
                            // date, and uses 0 when both are absent.
                            val lastOnline = user.lastActivityDate?.time ?: user.lastLoginDate?.time ?: 0L
                            // Takes the later of the two values: a presence timestamp of 1000 and
                            // a stored activity of 2000 gives 2000; if everything is missing, 0 is
                            // passed.
                            append(lastActivityTimeString(maxOf(lastActivity, lastOnline)))
                        } else {
                            append(
                                stringResource(
                                    com.obledex.app.ui.foundation.R.string.group_item_entry_date,
                                    entryDateString,
                                )
                            )
                        }
                    },
                    actorUserId = actorUserId,

                )
            }
        }

        // No dice button on the actor's own row, since there is no one to play against there.
        if (!isActor) {
            EloIconButton(
                painter = painterResource(R.drawable.icon_dice),
                modifier = Modifier.padding(start = 15.dp, end = 15.dp),
                colors = EloButtonDefaults.gradientButtonColors(),
                onClick = { onEvent(GroupProfileEvent.PlayWith(user.userId)) }
            )
        }
    }
}

/**
 * A compact, more indented row for an invited user: the whole row only opens the profile and there
 * is no chat or play action; isActor defaults to false, so the caller must pass true for the
 * viewer's own invite.
 */
@Composable
fun GroupInvitee(
    member: Member,

    user: User,
    userInfos: UserInfos,
    onlineStatus: OnlineStatus?,
    onEvent: (GroupProfileEvent) -> Unit,

    modifier: Modifier = Modifier,
    isActor: Boolean = false,
) {
    Row(
        modifier = modifier
            .height(EloTheme.itemSizes.smallListHeight)
            .clickable(onClick = { onEvent(GroupProfileEvent.GotoUserProfile(user.userId)) }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(
            modifier = Modifier
                .padding(start = 30.dp)
                .size(38.dp),
            user = user,
        )

        Column(
            modifier = Modifier
                .padding(start = 20.dp, end = 30.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            UsernameRow(
                user = user,
                title = user.title,
                onlineStatus = onlineStatus,
                isActor = isActor,
            )
            // The invited line appears only when an entry date exists, and the raw epoch
            // milliseconds, not a formatted date, are passed as the format argument, so the string
            // resource decides how it renders.
            member.entryDate?.let {
                Text(
                    text = stringResource(com.obledex.app.feature.groups.R.string.group_profile_invited, it.time),
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.caption
                )
            }
        }
    }
}
