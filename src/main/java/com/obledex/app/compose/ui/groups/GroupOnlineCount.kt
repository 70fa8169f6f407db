/*
 * Counts the other connected members of a group, picks a colour for that count, and draws both as
 * a dot and a number. rememberGroupOnlineCount caches a count-and-colour pair, and
 * GroupOnlineCount takes that pair's two halves and draws them.
 */
package com.obledex.app.compose.ui.groups

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.ui.foundation.R

/**
 * Returns a Pair of count and colour, cached on the acting user, the group and the status map. The
 * colour arguments are not remember keys, so changing only them keeps the cached pair.
 */
@Composable
fun rememberGroupOnlineCount(
    actorUser: User?,
    group: Group,
    onlineStatus: Map<String, OnlineStatus>,
    onlineColor: Color = EloTheme.colors.onlineColor,
    warningColor: Color = EloTheme.colors.warningColor
) = remember(actorUser, group, onlineStatus) {
    // A member counts when it has an entry in onlineStatus, is not the acting user, is not an
    // Invitee and is not Offline. A null actorUser excludes no one. Example: the actor, one Online
    // member and one Offline member give a count of 1.
    val onlineCountConnected = group.members.count {
        val status = onlineStatus[it.userId]
        (status != null
                && it.userId != actorUser?.userId
                && it.role != MemberRole.Invitee
                && status !is OnlineStatus.Offline)
    }

    if (onlineCountConnected == 0) {
        0 to Color.Unspecified
    } else {
        // Only an Online status picks onlineColor. If every counted member has some other
        // non-Offline status, warningColor is used instead.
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

/**
 * A dot and the number of connected members, in the colour that rememberGroupOnlineCount gives.
 * Nothing is drawn for a zero count.
 */
@Composable
fun GroupOnlineCount(
    onlineCount: Int,
    onlineColor: Color,
    modifier: Modifier = Modifier
) {
    // The Unspecified check also hides a non-zero count that comes with no colour.
    if (onlineCount > 0 && onlineColor != Color.Unspecified) {
        Row(modifier = modifier.padding(start = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(8.dp).background(onlineColor, CircleShape))
            Text(
                text = stringResource(R.string.integer_label, onlineCount),
                modifier = Modifier.padding(start = 3.dp),
                color = onlineColor,
                style = EloTheme.typography.caption,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
