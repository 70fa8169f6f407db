package com.obledex.app.compose.ui.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User

@Composable
fun rememberGroupOnlineCount(
    actorUser: User?,
    group: Group,
    onlineStatus: Map<String, OnlineStatus>,
    onlineColor: Color = EloTheme.colors.onlineColor,
    warningColor: Color = EloTheme.colors.warningColor
) = remember(actorUser, group, onlineStatus) {
    // Counts members other than the actor and invitees whose status is present and not Offline. A
    // member missing from onlineStatus never counts, and any non-Offline status counts as
    // connected, not just Online.
    val onlineCountConnected = group.members.count {
        val status = onlineStatus[it.userId]
        (status != null
                && it.userId != actorUser?.userId
                && it.role != MemberRole.Invitee
                && status !is OnlineStatus.Offline)
    }

    // With nobody connected the result is (0, Color.Unspecified), so a zero count never carries a
    // color.
    if (onlineCountConnected == 0) {
        0 to Color.Unspecified
    } else {
        // One Online member picks onlineColor; otherwise warningColor. For example, three
        // connected members with none Online give (3, warningColor).
        val anyIsOnline = group.members.any {
            it.userId != actorUser?.userId
                    && it.role != MemberRole.Invitee
                    && onlineStatus[it.userId].let { status ->
                status is OnlineStatus.Online
            }
        }

        onlineCountConnected to (if (anyIsOnline) onlineColor else warningColor)
    }
}
