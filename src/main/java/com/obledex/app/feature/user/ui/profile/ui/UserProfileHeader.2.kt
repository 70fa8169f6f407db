package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState
import com.obledex.app.ui.assets.R
import java.util.NoSuchElementException

// The action menu is only offered for other, still active users when actions are enabled.
@Composable
private fun UserActionButton(
    loaded: UserProfileState.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (UserProfileEvent) -> Unit
) {
    // Returning before remember drops the menu and dialog state while this holds, so they start
    // closed again if the user later qualifies.
    if (loaded.isEloAccount || !loaded.withCTA || loaded.user.isDeleted || loaded.user.isSuspended()) {
        return
    }

    var expanded by remember { mutableStateOf(false) }

    val isReportDialogVisible = showDialog { dialog ->
        ReportUserDialogContent(
            loaded.user,
            { onEvent(it) },
        ) { dialog.value = false }
    }

    val isSuspendDialogVisible = showDialog { dialog ->
        ReportUserDialogContent(
            loaded.user,
            { onEvent(it) },
        ) { dialog.value = false }
    }

    EloIconButton(
        painterResource(R.drawable.icon_more),
        EloTheme.colors.baseColor,
        { expanded = true },
        modifier = modifier,
        contentColor = EloTheme.colors.contentColor,
    )

    // The offset moves the menu 36dp down from the button's anchor.
    UserDropdownMenu(
        expanded,
        loaded,
        isReportDialogVisible,
        isSuspendDialogVisible,
        onEvent,
        DpOffset(x = 0.dp, y = 36.dp),
        { expanded = false },
    )
}

/**
 * Throws NoSuchElementException when called with no values; for max(3, 9, 2) it returns 9.
 */
private fun max(vararg values: Long): Long {
    if (values.isEmpty()) throw NoSuchElementException()
    var max = values[0]
    // With a single value this range is empty and that value is returned.
    for (i in 1..values.lastIndex) {
        if (max < values[i]) max = values[i]
    }
    return max
}
