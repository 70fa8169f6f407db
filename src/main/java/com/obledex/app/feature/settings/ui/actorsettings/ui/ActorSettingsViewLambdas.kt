/*
 * Supplies the composable content of a settings list as ready-made lambdas. Each section or option
 * lambda passes one string resource id to Section, the toolbar lambda shows the settings title
 * through ToolbarTitle, and clockRow draws two rows comparing the system clock with EloClock. None
 * of the lambdas holds state, so a host list can invoke them in any order, since each reads only
 * resources, theme values or the clocks while composing.
 */
package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ToolbarTitle
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.settings.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every member is a val, so each lambda is built once when the object is first accessed, and the
 * same instance is returned on every use.
 */
object ActorSettingsViewLambdas {
  val toolbarTitle: @Composable BoxScope.() -> Unit = {
    ToolbarTitle(stringResource(R.string.settings_toolbar_title))
  }
  val eloAccountSection: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_elo_account_section)
  }
  val feedbackSection: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_feedback_section)
  }
  val lookAndFeelSection: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_look_and_feel_section)
  }
  val notificationSettings: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_notification_settings)
  }
  val developerSection: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_developer_section)
  }
  /**
   * Both clocks are read only when this item composes, and nothing here triggers recomposition, so
   * the shown times stay fixed until the item composes again.
   */
  val clockRow: @Composable LazyItemScope.() -> Unit = {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding, vertical = 12.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // Formats in the default time zone with milliseconds and no date, so 2:05:09 pm plus 42 ms
      // renders as 14:05:09.042; a new formatter is made on each composition.
      val simpleDateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
      val systemClockTime = "System clock:"
      // Both timestamps are taken back to back before any layout, so the rows compare readings
      // made only one call apart.
      val systemClockTimeDate = Date(System.currentTimeMillis())
      val eloClockTimeDate = Date(EloClock.currentTimeMillis())

      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        Text(
          text = systemClockTime,
          color = EloTheme.colors.contentColor,
          style = EloTheme.typography.body2,
        )
        // weight(1F) gives the value all the width the label leaves, and TextAlign.End pins it to
        // the right edge, so both values line up in a column.
        Text(
          text = simpleDateFormat.format(systemClockTimeDate),
          modifier = Modifier.weight(1F),
          color = EloTheme.colors.contentColor,
          style = EloTheme.typography.subtitle2,
          textAlign = TextAlign.End,
        )
      }
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        Text(
          text = "elo clock",
          color = EloTheme.colors.contentColor,
          style = EloTheme.typography.body2,
        )
        Text(
          text = simpleDateFormat.format(eloClockTimeDate),
          modifier = Modifier.weight(1F),
          color = EloTheme.colors.contentColor,
          style = EloTheme.typography.subtitle2,
          textAlign = TextAlign.End,
        )
      }
    }
  }
  val informationSection: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_information_section)
  }
  val chatPreference: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_chat_preference)
  }
  val gameChallengePreference: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_game_challenge_preference)
  }
  val optimizeElo: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_optimize_elo)
  }
  val languagesSection: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_languages_section)
  }
  val audioSection: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_audio_section)
  }
  /**
   * As with the other one-line entries, only the resource id differs here, and everything drawn
   * comes from Section.
   */
  val onlineUsersOption: @Composable LazyItemScope.() -> Unit = {
    Section(R.string.settings_online_users_option)
  }
}
