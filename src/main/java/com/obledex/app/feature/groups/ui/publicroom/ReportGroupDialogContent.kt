/*
 * Shows a report-a-group dialog body where the user picks one of four reasons, submits it, and
 * then sees a thank-you view in the same space. ReportGroupDialogContent owns two remembered
 * states, the chosen reason and whether the result view is shown, and hands them as MutableState
 * to Content and to each Reason row, which write to them directly. Clicking Report passes the
 * chosen reason to onReport and sets the result flag, which Crossfade animates into the thank-you
 * column. Cancel and OK both only call onDismiss.
 */
package com.obledex.app.feature.groups.ui.publicroom

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.domain.models.ReportGroupReason
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
internal fun ReportGroupDialogContent(
  onReport: (ReportGroupReason) -> Unit,
  modifier: Modifier = Modifier,
  onDismiss: () -> Unit,
) {
  // Built once here and shared by every row so all radio buttons match; the disabled color is the
  // neutral color at 30% alpha.
  val radioButtonColors =
    RadioButtonDefaults.colors(
      selectedColor = EloTheme.colors.contentColor,
      unselectedColor = EloTheme.colors.neutralDarkColor,
      disabledColor = EloTheme.colors.neutralDarkColor.copy(alpha = 0.3f),
    )
  // Null means nothing is picked yet, which keeps Report disabled. Because it is remembered here
  // rather than inside Content, the choice survives while Crossfade swaps views.
  val selectedReason = remember { mutableStateOf<ReportGroupReason?>(null) }
  // Only the report click in Content sets this to true, and nothing in this file sets it back, so
  // the reason list does not return once the thank-you view is shown.
  val showResultDialog = remember { mutableStateOf(false) }

  Crossfade(
    targetState = showResultDialog.value,
    modifier = modifier,
    label = "Crossfade",
  ) {
    // Branches on the crossfade target passed in as it, so during the animation the outgoing and
    // incoming views each render with their own value.
    if (it) {
      Column {
        Text(
          text = stringResource(R.string.report_group_dialog_thank_you),
          modifier = Modifier.padding(start = 20.dp, top = 15.dp, bottom = 12.dp),
          style = EloTheme.typography.subtitle1,
        )
        Text(
          text = stringResource(R.string.report_group_dialog_thank_you_message),
          modifier = Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp),
          color = EloTheme.colors.neutralDarkColor,
          style = EloTheme.typography.body2,
        )
        // Only closes the dialog; the report was already handed to onReport before this view
        // appeared.
        EloTextButton(
          onClick = { onDismiss() },
          text = stringResource(FoundationR.string.button_label_ok),
          color = EloTheme.colors.secondaryColor,
          modifier =
            Modifier.align(Alignment.End).padding(top = 15.dp, end = 20.dp, bottom = 12.dp),
        )
      }
    } else {
      Content(
        colors = radioButtonColors,
        selectedReason = selectedReason,
        showResultDialog = showResultDialog,
        onDismiss = onDismiss,
        onReport = onReport,
      )
    }
  }
}

@Composable
private fun Content(
  colors: RadioButtonColors,
  selectedReason: MutableState<ReportGroupReason?>,
  showResultDialog: MutableState<Boolean>,
  onDismiss: () -> Unit,
  onReport: (ReportGroupReason) -> Unit,
  modifier: Modifier = Modifier,
) {
  Column(modifier = modifier) {
    Text(
      text = stringResource(R.string.report_group_dialog_headline),
      modifier =
        Modifier.padding(start = 20.dp, end = 20.dp, top = 15.dp, bottom = 12.dp),
      style = EloTheme.typography.subtitle1,
    )
    // The rows' Text labels read their color and style from these locals instead of taking them as
    // parameters.
    CompositionLocalProvider(
      LocalContentColor provides EloTheme.colors.neutralDarkColor,
      LocalTextStyle provides EloTheme.typography.body2,
    ) {
      Reason(
        reason = ReportGroupReason.InappropriateAvatar,
        label = stringResource(R.string.report_group_dialog_reason_inappropriate_avatar),
        colors = colors,
        selectedReason = selectedReason,
      )
      Reason(
        reason = ReportGroupReason.InappropriateName,
        label = stringResource(R.string.report_group_dialog_reason_inappropriate_name),
        colors = colors,
        selectedReason = selectedReason,
      )
      Reason(
        reason = ReportGroupReason.Harassment,
        label = stringResource(R.string.report_group_dialog_reason_harrasment),
        colors = colors,
        selectedReason = selectedReason,
      )
      Reason(
        reason = ReportGroupReason.Spam,
        label = stringResource(R.string.report_group_dialog_reason_spam),
        colors = colors,
        selectedReason = selectedReason,
      )
    }
    Row(
      modifier = Modifier.align(Alignment.End).padding(end = 20.dp, bottom = 12.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      EloTextButton(
        onClick = { onDismiss() },
        text = stringResource(FoundationR.string.button_label_cancel),
        color = EloTheme.colors.contentColor,
      )
      // Keyed on the state holders, not their values, so the same lambda is reused across
      // selections and reads the current reason at click time.
      val onReportClick = remember(onReport, selectedReason, showResultDialog) {
        {
          // With no reason picked the click does nothing. Otherwise onReport runs first and then
          // the flag switches to the thank-you view.
          selectedReason.value?.let {
            onReport(it)
            showResultDialog.value = true
          }
        }
      }
      // Enabled state is read from selectedReason.value, so this recomposes as soon as a row is
      // picked.
      EloTextButton(
        onClick = { onReportClick() },
        text = stringResource(R.string.report_group_dialog_report),
        color = EloTheme.colors.secondaryColor,
        modifier = Modifier.padding(start = 12.dp),
        enabled = selectedReason.value != null,
      )
    }
  }
}

@Composable
private fun Reason(
  reason: ReportGroupReason,
  label: String,
  colors: RadioButtonColors,
  selectedReason: MutableState<ReportGroupReason?>,
  modifier: Modifier = Modifier,
) {
  // Every row compares against the same shared state, so at most one radio button is selected at a
  // time.
  val isSelected = selectedReason.value == reason
  val onClick = remember(reason, selectedReason) {
    { selectedReason.value = reason }
  }
  Reason(
    label = label,
    isSelected = isSelected,
    colors = colors,
    modifier = modifier,
    onClick = onClick,
  )
}

@Composable
private fun Reason(
  label: String,
  isSelected: Boolean,
  colors: RadioButtonColors,
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  // The item and its radio button share one onClick, so tapping the label or the circle selects
  // the row; tapping a selected row leaves it selected rather than clearing it.
  DropdownMenuItem(onClick = onClick, modifier = modifier) {
    RadioButton(
      selected = isSelected,
      onClick = onClick,
      colors = colors,
    )
    Text(text = label)
  }
}
