/*
 * Draws a small text badge for a group member's role. Owner, Admin and Moderator each get a
 * localized label in the theme's base color on a rounded background, and any other role draws
 * nothing. The caller's modifier comes before the background and padding, so sizing or placement
 * set by the caller applies to the whole badge.
 */
package com.obledex.app.feature.groups.ui.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.feature.groups.R

/**
 * Shared by all three badges so their corners match.
 */
private val BadgeShape = RoundedCornerShape(2.dp)

@Composable
fun MemberRoleBadge(
    role: MemberRole,
    modifier: Modifier = Modifier
) {
    // Roles not matched below fall to else and emit nothing, so the badge takes no space and the
    // modifier is unused.
    when (role) {
        // The explicit Normal weight takes precedence over the weight carried by the overlineBold
        // style.
        MemberRole.Owner -> Text(
            text = stringResource(id = R.string.group_profile_owner),
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.overlineBold,
            fontWeight = FontWeight.Normal,
            modifier = modifier
                .background(color = EloTheme.colors.neutralDarkColor, shape = BadgeShape)
                .padding(horizontal = 2.dp, vertical = 0.dp)
        )

        MemberRole.Admin -> Text(
            text = stringResource(id = R.string.group_profile_admin),
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.overlineBold,
            fontWeight = FontWeight.Normal,
            modifier = modifier
                .background(color = EloTheme.colors.neutralDarkColor, shape = BadgeShape)
                .padding(horizontal = 2.dp, vertical = 0.dp)
        )

        // Moderator uses neutralColor rather than neutralDarkColor, the only visual difference
        // besides the label.
        MemberRole.Moderator -> Text(
            text = stringResource(id = R.string.group_profile_moderator),
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.overlineBold,
            fontWeight = FontWeight.Normal,
            modifier = modifier
                .background(color = EloTheme.colors.neutralColor, shape = BadgeShape)
                .padding(horizontal = 2.dp, vertical = 0.dp)
        )

        else -> Unit
    }
}
