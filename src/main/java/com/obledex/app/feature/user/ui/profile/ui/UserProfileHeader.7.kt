package com.obledex.app.feature.user.ui.profile.ui

import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.user.R
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

// Composables for the user profile header: a dropdown entry, a block/unblock
// label and the statistics row with its single items.

@Composable
private fun DropdownMenuTextEntry(
    @DrawableRes icon: Int,
    label: String,
    color: Color = EloTheme.colors.contentColor,
    isLink: Boolean = false,
    onClick: () -> Unit
) = DropdownMenuItem(onClick = onClick) {
    Icon(painterResource(icon), null, Modifier.size(24.dp), color)
    // The weight fills the space between the icons, which pins the chevron to the trailing edge.
    Text(label, Modifier
        .padding(start = 15.dp)
        .weight(1f), color)

    if (isLink) {
        Icon(
            painterResource(AssetsR.drawable.icon_chevron_right),
            null,
            Modifier.size(24.dp),
            color
        )
    }
}

/**
 * Shows the action to take: "unblock" when already blocked.
 */
@Composable
private fun blockUserLabel(
    isBlocked: Boolean,
    user: User
) = if (isBlocked) stringResource(R.string.user_profile_unblock_user)
else stringResource(R.string.user_profile_block_user)

@Composable
fun UserProfileStatistics(
    trophyCount: Int,
    puzzleCount: Int,
    totalMatchCount: Int,
    modifier: Modifier = Modifier
) = Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
) {
    // Equal weights give each statistic a third of the row's width, whatever the length of its
    // text.
    UserProfileStatistic(R.plurals.user_profile_statistic_trophy, trophyCount, Modifier.weight(1f))
    UserProfileStatistic(R.plurals.user_profile_statistic_puzzle, puzzleCount, Modifier.weight(1f))
    UserProfileStatistic(R.plurals.user_profile_statistic_total_match_count, totalMatchCount, Modifier.weight(1f))
}

@Composable
private fun UserProfileStatistic(
    @PluralsRes resId: Int,
    quantity: Int,
    modifier: Modifier = Modifier
) = Text(
    text = buildAnnotatedString {
        // The count and its label share one Text, so centre alignment applies to both. The line
        // break puts the label under the number.
        append(stringResource(FoundationR.string.integer_label, quantity))
        append("\n")
        // The caption span overrides subtitle1 and the content colour for the label only. The
        // number keeps the outer style.
        withStyle(EloTheme.typography.caption.toSpanStyle(EloTheme.colors.neutralDarkColor)) {
            // The same quantity chooses the plural form, so the label always agrees with the
            // number shown above it.
            append(quantityStringResource(resId, quantity))
        }
    },
    modifier = modifier,
    color = EloTheme.colors.contentColor,
    textAlign = TextAlign.Center,
    style = EloTheme.typography.subtitle1
)
