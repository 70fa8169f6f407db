/*
 * Supplies a delete button's content as one stored lambda that switches on the Boolean it is
 * given. Both branches draw at 24 dp in the theme's base color, so the content keeps the same size
 * and tint whichever branch runs.
 */
package com.obledex.app.feature.groups.ui.profile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.R

// Shows a progress indicator while the deletion runs, the delete icon otherwise.
internal val deleteButtonContent: @Composable (isDeletionTrigger: Boolean) -> Unit =
    { isDeletionTrigger: Boolean ->
        if (isDeletionTrigger) {
            // No strokeWidth is passed, so this indicator uses the library's default stroke.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = EloTheme.colors.baseColor,
            )
        } else {
            // contentDescription is null, so the icon itself gives accessibility services no
            // label.
            Icon(
                painter = painterResource(id = R.drawable.icon_delete),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = EloTheme.colors.baseColor,
            )
        }
    }
