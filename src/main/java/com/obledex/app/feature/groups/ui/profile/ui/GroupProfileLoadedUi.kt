/*
 * Renders the loaded group profile as one lazy list: an invitation-link block or a member-limit
 * notice, a thick divider, an optional invite row, one row per member, the invitees under their
 * own header, and bottom spacing. Member and invitee rows each look up their user in
 * state.userInfos and wrap their content in RemovableMember. RemovableMember gets the actor's
 * role, the busy state and the member's role, and hands an offset to the content lambda. Every
 * user action goes back out through the single onEvent callback as a GroupProfileEvent.
 */
package com.obledex.app.feature.groups.ui.profile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileEvent
import com.obledex.app.feature.groups.ui.profile.bloc.GroupProfileState
import com.obledex.app.feature.groups.ui.ui.GroupInvitationLink

@Composable
internal fun GroupProfileLoaded(
    state: GroupProfileState.Loaded,
    onEvent: (GroupProfileEvent) -> Unit,
) {
    // Remembered so the scroll position survives recomposition when a new Loaded state arrives.
    val listState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier
            .padding(top = 24.dp)
            .fillMaxSize(),
        state = listState,
    ) {
        // Strict less-than: with memberLimit 50, a group of 49 shows the invitation link, while a
        // group of 50 shows the limit notice instead.
        if (state.group.members.size < state.memberLimit) {
            // Fixed string keys keep item identity stable when the list switches between the link
            // and the limit notice.
            item(key = "invitation_link") {
                GroupInvitationLink(
                    isActorAdmin = state.actorIsAdmin,
                    group = state.group,
                    invitationLink = state.invitationLink,
                    onResetInvitationLink = { onEvent(GroupProfileEvent.ResetInvitationLink) },
                    modifier = Modifier
                        .padding(top = 20.dp),
                    isBusy = state.busy == GroupProfileState.Busy.ResettingInvitationLink,
                )
            }
        } else {
            item(key = "member_limit_reached") {
                MemberLimitReached(
                    memberLimit = state.memberLimit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp, bottom = 12.dp),
                )
            }
        }

        item(key = "divider") {
            Divider(
                thickness = 10.dp,
                color = EloTheme.colors.neutralLightColor.copy(alpha = 0.3f)
            )
        }

        // The invite row needs the same room check plus either an admin or moderator actor or an
        // existing link, so a plain member in a group with a null invitationLink sees no invite
        // row.
        if (state.group.members.size < state.memberLimit && (state.actorIsAdminOrModerator || state.invitationLink != null)) {
            item(key = "invite_members") {
                InviteMembers(
                    group = state.group,
                    actorIsAdminOrModerator = state.actorIsAdminOrModerator,
                    onEvent = onEvent,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // Members
        items(
            items = state.members,
            key = { item -> "member{${item.userId}}" },
        ) { member ->
            GroupProfileMembers(
                state = state,
                member = member,
                onEvent = onEvent,
            )
        }

        // The index is used so that only the first invitee draws the section divider and header.
        // The "invitee" key prefix keeps these keys distinct from the "member" keys, because
        // LazyColumn rejects duplicate keys.
        itemsIndexed(
            items = state.invitees,
            key = { _, member -> "invitee{${member.userId}}" }
        ) { idx, member ->
            GroupProfileInvitees(
                state = state,
                member = member,
                index = idx,
                invitees = state.invitees,
                onEvent = onEvent,
            )
        }

        // Fixed space below the last row.
        item(key = "bottom_spacing") {
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Draws one invitee row, preceded by a divider and a pluralised header when it is the first entry
 * of invitees.
 */
@Composable
private fun GroupProfileInvitees(
    state: GroupProfileState.Loaded,
    member: Member,
    index: Int,
    invitees: List<Member>,
    onEvent: (GroupProfileEvent) -> Unit,
) {
    // If the user info is missing, nothing is emitted for this entry, including the header when
    // index is 0.
    val user = state.userInfos.users[member.userId] ?: return
    if (index == 0) {
        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = EloTheme.colors.neutralLightColor.copy(alpha = 0.3f),
            thickness = 10.dp
        )
        // invitees.size is passed twice: once to choose the plural form and once as the format
        // argument, so three invitees give the plural form filled with 3.
        ListHeaderView(
            headline = LocalContext.current.resources
                .getQuantityString(
                    R.plurals.group_profile_members_invitees_headline,
                    invitees.size,
                    invitees.size
                ),
            subline = stringResource(id = R.string.group_profile_members_invitees_subline)
        )
    }
    // isActor is true when this row is the signed-in actor's own entry, letting RemovableMember
    // treat the actor's row differently.
    RemovableMember(
        isActor = state.actor.userId == user.userId,
        actorRole = state.actorRole,
        userId = user.userId,
        busy = state.busy,
        memberRole = member.role,
        onEvent = onEvent,
        content = { offset ->
            GroupInvitee(
                member = member,
                user = user,
                userInfos = state.userInfos,
                onlineStatus = state.onlineStatus[user.userId],
                onEvent = onEvent,
                modifier = Modifier
                    .then(
                        // Only add a background in case we have some spacing to the left
                        if (offset != 0) {
                            // The content is only painted when the offset is nonzero, so an
                            // unshifted row stays transparent.
                            Modifier.background(EloTheme.colors.baseColor)
                        } else Modifier
                    ),
                isActor = state.actor.userId == user.userId
            )
        },
        modifier = Modifier.height(EloTheme.itemSizes.listHeight)
    )
}

/**
 * Draws one member row inside RemovableMember, passing the member's online status and relationship
 * from the loaded state.
 */
@Composable
private fun GroupProfileMembers(
    state: GroupProfileState.Loaded,
    member: Member,
    onEvent: (GroupProfileEvent) -> Unit,
) {
    // Rows whose user info has not been loaded are skipped entirely.
    val user = state.userInfos.users[member.userId] ?: return
    // withLastOnline below is true only when the actor's role is Owner, so only owners see
    // last-online details on member rows.
    RemovableMember(
        isActor = state.actor.userId == member.userId,
        actorRole = state.actorRole,
        userId = user.userId,
        busy = state.busy,
        memberRole = member.role,
        onEvent = onEvent,
        content = { offset ->
            GroupMember(
                actorUserId = state.actor.userId,
                user = user,
                userInfos = state.userInfos,
                onlineStatus = state.onlineStatus[member.userId],
                relationship = state.relationships[member.userId],
                member = member,
                onEvent = onEvent,
                modifier = Modifier
                    .then(
                        // Only add a background in case we have some spacing to the left
                        if (offset != 0) {
                            // Same rule as for invitees: the background is painted only when the
                            // offset is nonzero.
                            Modifier.background(EloTheme.colors.baseColor)
                        } else Modifier
                    ),
                withLastOnline = state.actorRole == MemberRole.Owner
            )
        },
        modifier = Modifier.height(EloTheme.itemSizes.listHeight)
    )
}
