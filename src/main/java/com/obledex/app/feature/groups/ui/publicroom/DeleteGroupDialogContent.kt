/*
 * Shows a confirmation for deleting a room: a headline, an explanatory subline, and a
 * right-aligned row with a cancel button and a delete button that report to [onDismiss] and
 * [onDelete].
 */
package com.obledex.app.feature.groups.ui.publicroom

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.groups.R
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Asks whether the room is to be deleted. The delete button spins while [deleting], and both
 * buttons are disabled then.
 */
@Composable
internal fun DeleteGroupDialogContent(
  deleting: Boolean,
  onDelete: () -> Unit,
  modifier: Modifier = Modifier,
  onDismiss: () -> Unit,
) {
  // Only this outer column takes the caller's [modifier]; the texts and the row build their own
  // padding.
  Column(modifier = modifier) {
    Text(
      text = stringResource(R.string.update_group_delete_headline),
      modifier = Modifier.padding(start = 20.dp, top = 15.dp, end = 20.dp),
      style = EloTheme.typography.subtitle1,
    )
    Text(
      text = stringResource(R.string.update_group_delete_subline),
      modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp),
      color = EloTheme.colors.neutralDarkColor,
      style = EloTheme.typography.body2,
    )
    // align(Alignment.End) pushes the button row to the right edge of the column, while
    // Arrangement.Start keeps cancel before delete inside it.
    Row(
      modifier = Modifier.align(Alignment.End).padding(top = 15.dp, end = 20.dp, bottom = 12.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // Cancel only calls [onDismiss]; hiding the dialog is up to the caller.
      EloTextButton(
        onClick = { onDismiss() },
        text = stringResource(FoundationR.string.button_label_cancel),
        color = EloTheme.colors.contentColor,
        enabled = !deleting,
      )
      // The delete button is drawn in the warning color, 12dp after the cancel button.
      EloTextButton(
        onClick = { onDelete() },
        text = stringResource(R.string.group_settings_delete_group),
        color = EloTheme.colors.warningColor2,
        modifier = Modifier.padding(start = 12.dp),
        enabled = !deleting,
        busy = deleting,
      )
    }
  }
}
