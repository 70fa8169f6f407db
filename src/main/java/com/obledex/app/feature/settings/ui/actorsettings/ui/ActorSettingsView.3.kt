package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.models.SwitchItem
import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.models.SwitchItem
import com.obledex.app.core.models.list.ButtonItem
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Content of the settings list: account, feedback, look and feel, notifications, the settings
 * sections, the developer items (when available) and the version.
 */
private fun LazyListScope.actorSettingsItems(
    loaded: ActorSettingsState.Loaded,
    onEvent: (ActorSettingsEvent) -> Unit,
    audioVolumeState: MutableFloatState,
    audioBalanceState: MutableFloatState,
    audioEnabledState: MutableState<Boolean>,
    colors: EloColors,
    vacationModeState: MutableState<Boolean>,
    chatPreferencesState: MutableState<Boolean>,
    gameChallengePreferenceState: MutableState<Boolean>,
    optimizeEloState: MutableState<Boolean>,
    optimizeEloValueState: MutableFloatState,
    optimizeEloFlagState: MutableState<Boolean>,
    onlineUsersState: MutableState<Boolean>,
    shakeGestureState: MutableState<Boolean>,
    showDailyStreakState: MutableState<Boolean>,
) {
    item("actor") {
        ActorItem(loaded.actor, onEvent)
    }

    item("elo_account_divider") { Divider() }

    // Premium and non-premium users see different labels, but both send EloPlusClicked; the
    // redeem-code link shares this list item.
    item("elo_plus") {
        LinkItem(
            if (loaded.actor.premium) {
                R.string.settings_elo_plus_subscription_management
            } else {
                R.string.settings_elo_premium
            },
            onEvent,
            { ActorSettingsEvent.EloPlusClicked },
        )
        LinkItem(R.string.settings_redeem_code, onEvent, { ActorSettingsEvent.RedeemCodeClicked })
    }

    // Account transfer and blocked users are shown only when the loaded state says so.
    if (loaded.showAccountTransfer) {
        item("account_transfer") {
            LinkItem(R.string.settings_account_transfer, onEvent, { ActorSettingsEvent.ShowAccountTransfer })
        }
    }

    if (loaded.hasBlockedUsers) {
        item("blocked_users") {
            LinkItem(R.string.settings_blocked_users, onEvent, { ActorSettingsEvent.ShowBlockedUsers })
        }
    }

    item("feedback_section") { Header(stringResource(R.string.settings_feedback)) }

    item("provide_feedback") {
        LinkItem(R.string.settings_provide_feedback, onEvent, { ActorSettingsEvent.ProvideFeedback })
    }

    item("rate_elo") {
        LinkItem(R.string.settings_rate_elo, onEvent, { ActorSettingsEvent.RateElo })
    }

    item("shake_gesture") {
        SwitchItem(
            label = buildAnnotatedString {
                append(stringResource(R.string.settings_shake_gesture_for_feedback))
            },
            checked = shakeGestureState.value,
            onCheckedChange = {
                shakeGestureState.value = !shakeGestureState.value
                onEvent(ActorSettingsEvent.UpdateShakeGestureEnabled(it))
            },
        )
    }

    item("look_and_feel") { Header(stringResource(R.string.settings_look_and_feel)) }
    // The four theme rows appear in this order, each given the current theme.
    themeItem(EloThemes.Light, loaded.theme, onEvent)
    themeItem(EloThemes.Dark, loaded.theme, onEvent)
    themeItem(EloThemes.Auto, loaded.theme, onEvent)
    themeItem(EloThemes.Elo1, loaded.theme, onEvent)

    item("in_app_notifications") { Header(stringResource(R.string.settings_in_app_notifications)) }
    // Each notification level gets its own row, compared against the current level.
    inAppNotificationItem(Settings.InAppNotifications.None, loaded.inAppNotifications, onEvent)
    inAppNotificationItem(Settings.InAppNotifications.Restrained, loaded.inAppNotifications, onEvent)
    inAppNotificationItem(Settings.InAppNotifications.Extensive, loaded.inAppNotifications, onEvent)

    item("show_daily_streak") {
        SwitchItem(
            label = stringResource(R.string.settings_show_daily_streak_popup),
            checked = showDailyStreakState.value,
            onCheckedChange = {
                showDailyStreakState.value = it
                onEvent(ActorSettingsEvent.UpdateShowDailyStreak(it))
            },
        )
    }

    // The sections come after the daily-streak switch in this fixed order; the optimize-Elo
    // section also receives the loaded config.
    audioSection(loaded, onEvent, audioVolumeState, audioBalanceState, audioEnabledState)
    languagesSection(loaded, colors, onEvent)
    vacationSection(loaded, colors, vacationModeState, onEvent)
    chatPreferencesSection(chatPreferencesState, onEvent)
    gameChallengePreferenceSection(gameChallengePreferenceState, onEvent)
    optimizeEloSection(optimizeEloState, optimizeEloValueState, optimizeEloFlagState, loaded.config, onEvent)
    onlineUsersOptionSection(onlineUsersState, onEvent)
    informationSection(loaded.actor, onEvent)

    // The whole developer block, including the token and clock rows, appears only when the state
    // carries a developer list.
    if (loaded.developer != null) {
        item(key = "developer", content = { Header(stringResource(R.string.settings_developer)) })

        // Tapping the row copies the token; a null token is copied as an empty text, while the row
        // shows "<null>".
        item(key = "token") {
            val clipboardManager = LocalClipboardManager.current
            val snackbarManager = koinInject<SnackbarManager>()

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = {
                            clipboardManager.setText(AnnotatedString(loaded.firebaseToken.orEmpty()))
                            snackbarManager.show("Token copied to clipboard")
                        },
                    )
                    .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "Firebase Token: ",
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.body2,
                )
                // The token takes the width left after the caption and its 40 dp start padding,
                // and is cut to one end-aligned line with an ellipsis.
                Text(
                    text = loaded.firebaseToken ?: "<null>",
                    modifier = Modifier
                        .padding(start = 40.dp)
                        .weight(1f),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = EloTheme.typography.subtitle2,
                )
            }
        }

        item(key = "clock_comparison", content = { ClockComparisonView() })

        for (element in loaded.developer) {
            // Developer elements supply the lazy-list key, so their ids must not repeat each other
            // or any fixed key here such as "actor" or "version", because duplicate keys in one
            // lazy list throw. Kinds other than SwitchItem and ButtonItem get a fresh random
            // 10-character key and render nothing.
            item(
                when (element) {
                    is SwitchItem -> element.id
                    is ButtonItem -> element.id
                    else -> NanoIdUtils.randomNanoId(size = 10)
                },
            ) {
                when (element) {
                    is SwitchItem -> {
                        // The switch's local state takes element.isChecked only the first time
                        // this keyed item is composed; later toggles are kept here rather than
                        // read back from the element.
                        val value = remember { mutableStateOf(element.isChecked) }
                        // Local state is set first so the switch moves at once, then the element's
                        // onCheckedChange runs, then its onClicked receives the element itself.
                        SwitchItem(
                            label = element.label.toString(),
                            checked = value.value,
                            onCheckedChange = {
                                value.value = it
                                element.onCheckedChange(it)
                                @Suppress("UNCHECKED_CAST")
                                (element.onClicked as (SwitchItem) -> Unit).invoke(element)
                            },
                        )
                    }

                    is ButtonItem -> {
                        ButtonItem(
                            label = element.label.toString(),
                            onClick = {
                                @Suppress("UNCHECKED_CAST")
                                (element.onClicked as (ButtonItem) -> Unit).invoke(element)
                            },
                            spinning = element.isSpinning,
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    // The version row is always the last item, after the developer block when present.
    item("version") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding, vertical = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // When Koin has not been started, buildConfig is null and the DEBUG suffix is left off
            // instead of throwing.
            val buildConfig = GlobalContext.getKoinApplicationOrNull()?.koin?.get<EloBuildConfig>()
            // For versionName "2.3.1" and versionCode 231, the argument passed is "2.3.1 (231)"; a
            // debuggable build then gets " (DEBUG)" appended to the formatted label.
            val label = stringResource(R.string.settings_version, (loaded.config.versionName + " (" + loaded.config.versionCode + ")"))
            val text = if (buildConfig?.isDebuggable == true) {
                "$label (DEBUG)"
            } else {
                label
            }
            Text(
                text = text,
                color = colors.neutralDarkColor,
                style = EloTheme.typography.overline,
            )
        }
    }
}
