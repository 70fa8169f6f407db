package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.settings.RadioButtonItem
import com.obledex.app.compose.ui.settings.SliderItem
import com.obledex.app.core.models.SwitchItem
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import kotlin.math.roundToInt

/**
 * Each section emits a header item followed by its content items, under keys that must stay unique
 * within the list.
 */
private fun LazyListScope.languagesSection(
    state: ActorSettingsState.Loaded,
    colors: EloColors,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    item(
        key = "languages_section",
        content = {
            SectionDivider(title = stringResource(R.string.settings_languages))
        },
    )
    item(key = "languages") {
        languagesSectionItem(
            onEvent = onEvent,
            state = state,
            colors = colors,
        )
    }
}

/**
 * The caller owns gameChallengePreference, and these items both read and write it. Each item has a
 * fixed key, so the lazy list keeps item identity across recompositions.
 */
private fun LazyListScope.gameChallengePreferenceSection(
    gameChallengePreference: MutableState<GameChallengePreference>,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    item(
        key = "game_challenge_preference",
        content = {
            SectionDivider(title = stringResource(R.string.settings_game_challenge_preference))
        },
    )

    item(
        key = "game_challenge_preference_default",
    ) {
        RadioButtonItem(
            label = R.string.settings_game_challenge_preference_default,
            checked = gameChallengePreference.value == GameChallengePreference.Default,
            onCheckedChange = remember(gameChallengePreference, onEvent) {
                {
                    // The local state is set before the event is sent, so the radio buttons switch
                    // at once without waiting for the loaded state to change.
                    gameChallengePreference.value = GameChallengePreference.Default
                    onEvent(
                        ActorSettingsEvent.UpdateGameChallengePreference(GameChallengePreference.Default)
                    )
                }
            }
        )
    }

    item(
        key = "game_challenge_preference_friends_only",
    ) {
        // Any preference other than Default shows this option as checked, so the two radio buttons
        // never both appear unchecked.
        RadioButtonItem(
            label = R.string.settings_game_challenge_preference_friends_only,
            checked = gameChallengePreference.value != GameChallengePreference.Default,
            onCheckedChange = remember(gameChallengePreference, onEvent) {
                {
                    gameChallengePreference.value = GameChallengePreference.FriendsOnly
                    onEvent(
                        ActorSettingsEvent.UpdateGameChallengePreference(GameChallengePreference.FriendsOnly)
                    )
                }
            }
        )
    }
}

/**
 * The three MutableState values are owned by the caller. Each switch or slider writes its state
 * first and then reports the change through onEvent.
 */
private fun LazyListScope.optimizeEloSection(
    oneWebView: MutableState<Boolean>,
    webViewInitializationDelay: MutableState<Float>,
    addCardsLast: MutableState<Boolean>,
    config: EloBuildConfig,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    item(
        key = "optimize_elo",
        content = {
            SectionDivider(title = stringResource(R.string.app_settings_elo_optimize))
        },
    )

    item(
        key = "one_web_view",
    ) {
        // The switch shows "render in background", the inverse of oneWebView.
        SwitchItem(
            text = stringResource(R.string.settings_render_cards_in_background),
            checked = !oneWebView.value,
            onCheckedChange = remember(oneWebView, onEvent) {
                { checked: Boolean ->
                    oneWebView.value = !oneWebView.value
                    // The event carries the negated switch value because the switch shows "render
                    // in background", which is the inverse of oneWebView.
                    onEvent(ActorSettingsEvent.UpdateOneWebView(!checked))
                }
            }
        )
    }

    item(
        key = "add_cards_last",
    ) {
        SwitchItem(
            text = stringResource(R.string.settings_add_cards_last),
            checked = addCardsLast.value,
            onCheckedChange = remember(addCardsLast, onEvent) {
                { checked: Boolean ->
                    addCardsLast.value = checked
                    // The switch state and the event use the same checked value, unlike the
                    // inverted web view switch above.
                    onEvent(ActorSettingsEvent.UpdateAddCardsLast(checked))
                }
            }
        )
    }

    // Only dev builds can tune the web view initialization delay.
    if (config.flavor == BuildFlavor.Dev) {
        item(
            key = "web_view_initialization_delay",
        ) {
            // The delay is held in seconds and shown in milliseconds, so 0.25 is labelled "250
            // msek".
            SliderItem(
                text = "Initialisierungs-Delay: ${(webViewInitializationDelay.value * 1000).roundToInt()} msek",
                value = webViewInitializationDelay.value,
                onValueChange = remember(webViewInitializationDelay, onEvent) {
                    { value: Float ->
                        webViewInitializationDelay.value = value
                        onEvent(ActorSettingsEvent.UpdateWebViewInitializationDelay(value))
                    }
                },
            )
        }
    }
}

private fun LazyListScope.vacationSection(
    state: ActorSettingsState.Loaded,
    colors: EloColors,
    userStatus: MutableState<UserStatus>,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    // Premium actors get the regular title on a neutral solid background. Others get the basic
    // title on the premium gradient with premium content colors.
    item(
        key = "vacation_section",
        content = {
            ListDivider(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(
                    id = if (state.actor.premium)
                        R.string.settings_vacation_section
                    else
                        R.string.settings_vacation_section_basic
                ),
                background = if (state.actor.premium)
                    SolidColor(colors.neutralLightColor)
                else
                    Brush.horizontalGradient(
                        listOf(
                            colors.premiumColor1,
                            colors.premiumColor2,
                        )
                    ),
                contentColor = if (state.actor.premium)
                    colors.contentColor
                else
                    colors.premiumContentColor,
            )
        },
    )

    item(
        key = "vacation",
    ) {
        VacationItem(
            state.actor,
            userStatus,
            Modifier.padding(vertical = 12.dp),
            onEvent,
        )
    }
}
