/*
 * Renders the signed-in user's settings screen from an ActorSettingsBloc. The entry composable
 * finds the bloc, collects its state, and shows a loading indicator while loading or a lazy list
 * once loaded. The list is built by LazyListScope extension functions, one per section, and each
 * adds keyed items that turn taps into ActorSettingsEvent values passed to the bloc's add. Many
 * controls keep a remembered MutableState seeded from the first Loaded state, and a tap updates
 * that state at once and dispatches the matching event, so the control moves without waiting for a
 * new state. Some controls read the Loaded state directly and change only when the bloc emits a
 * new one: the theme and notification radios and the audio switch.
 */
package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.ToolbarBackButton
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsBloc
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.core.models.SwitchItem as SwitchItemModel
import com.obledex.app.compose.ui.settings.SwitchItem
import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.models.list.ButtonItem as ButtonItemModel
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.feature.settings.R
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.withStyle
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.settings.RadioButtonItem
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.User
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.settings.SliderItem
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.UserStatus
import kotlin.math.roundToInt
import com.obledex.app.compose.ui.settings.LinkItem
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.settings.LinkItem as SettingsLinkItem
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIcon
import com.obledex.app.compose.ui.EloIconSize
import com.obledex.app.compose.ui.EloIcons
import com.obledex.app.compose.ui.settings.AbstractSettingsItem
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.core.Settings.OnlineUsersOption
import com.obledex.app.core.utils.EloClock

/**
 * Entry composable: it resolves the bloc, draws a toolbar with a back button, and below it shows
 * either the loading indicator or the settings list.
 */
@Composable
fun ActorSettings() {
    val parameters = emptyArray<Any?>()
    // This root-scope navigation is only used to reach the current screen's view model when no
    // LocalViewModel is provided.
    val rootNavigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current

    // Uses the provided view model, else the current screen's one; a navigation view model hands out the bloc.
    val viewModel: ActorSettingsBloc = remember(parameters) {
        val viewModel = localViewModel
            ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
            ?: throw IllegalArgumentException("no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}")

        // A bloc found directly is used as it is. Anything else is cast to NavigationViewModel and
        // asked for a bloc with the empty parameter array, and that cast throws ClassCastException
        // if the screen's view model is neither.
        viewModel as? ActorSettingsBloc ?:
        (viewModel as NavigationViewModel).getViewModel(ActorSettingsBloc::class, *parameters)
    }

    // The bloc is collected as a flow with currentState as its initial value, so the first frame
    // already shows its present state rather than a default.
    val state = viewModel.collectAsState(viewModel.currentState).value
    // Remembered per bloc, so the dispatch function passed down keeps its identity across
    // recompositions and the child callbacks remembered on it stay cached.
    val dispatch = remember(viewModel) { viewModel::add }

    // This navigation is injected through Koin during composition and drives only the back button.
    val navigation = koinInject<EloNavigation>()

    Column(Modifier.fillMaxSize()) {

        Toolbar(
            content = { Text(text = "Actor settings") },
            leading = {
                val onClick = remember(navigation) { { navigation.goBack() } }
                ToolbarBackButton(onClick = onClick)
            }
        )

        when (state) {
            ActorSettingsState.Loading -> {
                Loading()
            }
            is ActorSettingsState.Loaded -> {
                // The content color is provided around the list, so Text and icons that set no
                // color of their own pick up the theme's content color.
                CompositionLocalProvider(
                    LocalContentColor provides EloTheme.colors.contentColor,
                    content = { ActorSettingsItems(state, dispatch) },
                )
            }
        }
    }
}

// Keeps the settings values in remembered state and lays them out in a lazy column.
@Composable
private fun ActorSettingsItems(
    loaded: ActorSettingsState.Loaded,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    // These states are remembered without keys, so they take their values from the first Loaded
    // state only. A later Loaded state with different values does not reset them while this
    // composable stays in composition, and only the taps handled below change them.
    val gameMusicVolume = remember { mutableFloatStateOf(loaded.gameMusicVolume) }
    val gameEffectVolume = remember { mutableFloatStateOf(loaded.gameEffectVolume) }
    val vibrations = remember { mutableStateOf(loaded.vibrations) }
    val chatPreference = remember { mutableStateOf(loaded.actor.chatPreference) }
    val status = remember { mutableStateOf(loaded.actor.status) }
    val gameChallengePreference = remember { mutableStateOf(loaded.actor.gameChallengePreference) }
    val onlineUsersOption = remember { mutableStateOf(loaded.onlineUsersOption) }
    val oneWebView = remember { mutableStateOf(loaded.oneWebView) }
    val addCardsLast = remember { mutableStateOf(loaded.addCardsLast) }
    val webViewInitializationDelay = remember { mutableFloatStateOf(loaded.webViewInitializationDelay) }
    val shakeGestureEnabled = remember { mutableStateOf(loaded.shakeGestureEnabled) }
    val showDailyStreak = remember { mutableStateOf(loaded.showDailyStreak) }
    // Passed down to the list builder, which uses it for the vacation header, the language caption
    // and the version text.
    val colors = EloTheme.colors

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 30.dp),
    ) {
        // Arguments are passed by position, and some land in parameters with other names. For
        // example, gameEffectVolume arrives as audioBalanceState and is handed on as the effect
        // slider's value.
        actorSettingsItems(loaded, onEvent, gameMusicVolume, gameEffectVolume,
            vibrations, colors, status, chatPreference, gameChallengePreference,
            oneWebView, webViewInitializationDelay, addCardsLast, onlineUsersOption,
        shakeGestureEnabled, showDailyStreak)
    }
}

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
    vacationModeState: MutableState<UserStatus?>,
    chatPreferencesState: MutableState<ChatPreference>,
    gameChallengePreferenceState: MutableState<GameChallengePreference>,
    optimizeEloState: MutableState<Boolean>,
    optimizeEloValueState: MutableFloatState,
    optimizeEloFlagState: MutableState<Boolean>,
    onlineUsersState: MutableState<OnlineUsersOption>,
    shakeGestureState: MutableState<Boolean>,
    showDailyStreakState: MutableState<Boolean>,
) {
    // Every key in this list must be unique across all sections, because LazyColumn throws on
    // duplicate keys. Theme items are keyed by theme.name and notification items by a class's
    // simple name, so neither may collide with the string keys here.
    item("actor") {
        ActorItem(loaded.actor, onEvent)
    }

    item("elo_account_divider") { Divider() }

    // Premium users see the subscription-management label and others the premium offer, but both
    // labels send EloPlusClicked. The redeem-code link shares this item, so both links move
    // together as one list entry.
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

    // Optional links appear only when the Loaded state flags them; otherwise their keys are simply
    // absent and the list has fewer items.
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

    // Section headers are plain items, so they scroll away with their section.
    item("feedback_section") { ListDivider(text = stringResource(R.string.settings_feedback_section)) }

    item("provide_feedback") {
        LinkItem(R.string.settings_provide_feedback, onEvent, { ActorSettingsEvent.ProvideFeedback })
    }

    item("rate_elo") {
        LinkItem(R.string.settings_rate_elo, onEvent, { ActorSettingsEvent.RateElo })
    }

    // The local state is flipped before the event is sent, so the switch moves immediately. The
    // event carries the checked value that SwitchItem reports.
    item("shake_gesture") {
        SwitchItem(
            label = buildAnnotatedString {
                append(stringResource(R.string.settings_shake_gesture_for_feedback))
            },
            checked = shakeGestureState.value,
            onClick = {
                shakeGestureState.value = !shakeGestureState.value
                onEvent(ActorSettingsEvent.UpdateShakeGestureEnabled(it))
            },
        )
    }

    item("look_and_feel") { ListDivider(text = stringResource(R.string.settings_look_and_feel_section)) }
    // Theme radios compare against loaded.theme, so the selection changes only after the bloc
    // handles SelectTheme and emits a new Loaded state.
    themeItem(EloThemes.Light, loaded.theme, onEvent)
    themeItem(EloThemes.Dark, loaded.theme, onEvent)
    themeItem(EloThemes.Auto, loaded.theme, onEvent)
    themeItem(EloThemes.Elo1, loaded.theme, onEvent)

    item("in_app_notifications") { ListDivider(text = stringResource(R.string.settings_notification_settings)) }
    // Notification radios likewise follow loaded.inAppNotifications, not local state.
    inAppNotificationItem(Settings.InAppNotifications.None, loaded.inAppNotifications, onEvent)
    inAppNotificationItem(Settings.InAppNotifications.Restrained, loaded.inAppNotifications, onEvent)
    inAppNotificationItem(Settings.InAppNotifications.Extensive, loaded.inAppNotifications, onEvent)

    // This switch stores the reported value directly, whereas the shake-gesture switch flips its
    // stored value.
    item("show_daily_streak") {
        SwitchItem(
            label = stringResource(R.string.settings_show_daily_streak_popup),
            checked = showDailyStreakState.value,
            onClick = {
                showDailyStreakState.value = it
                onEvent(ActorSettingsEvent.UpdateShowDailyStreak(it))
            },
        )
    }

    // Sections appear in the list in the order they are added here, and each helper receives only
    // the remembered states it edits.
    audioSection(loaded, onEvent, audioVolumeState, audioBalanceState, audioEnabledState)
    languagesSection(loaded, colors, onEvent)
    vacationSection(loaded, colors, vacationModeState, onEvent)
    chatPreferencesSection(chatPreferencesState, onEvent)
    gameChallengePreferenceSection(gameChallengePreferenceState, onEvent)
    optimizeEloSection(optimizeEloState, optimizeEloValueState, optimizeEloFlagState, loaded.config, onEvent)
    onlineUsersOptionSection(onlineUsersState, onEvent)
    informationSection(loaded.actor, onEvent)

    // The developer block, with the token row, the clock comparison and the developer elements,
    // exists only when the Loaded state carries a developer list, even an empty one.
    if (loaded.developer != null) {
        item(key = "developer", content = { ListDivider(text = stringResource(R.string.settings_developer_section)) })

        item(key = "token") {
            // Clipboard and snackbar are read inside the item, because only the item content is
            // composable; the surrounding builder lambda is not.
            val clipboardManager = LocalClipboardManager.current
            val snackbarManager = koinInject<SnackbarManager>()

            // Tapping anywhere in the row copies the token, or an empty string when the token is
            // null, while the row itself displays "<null>" in that case. A snackbar then confirms
            // the copy.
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
                // Weight 1f gives the token whatever width remains after the label. With one line
                // and ellipsis, a token wider than that shows its start followed by an ellipsis,
                // aligned to the end.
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

        // The comparison is computed when this item is composed.
        item(key = "clock_comparison", content = { ClockComparisonView() })

        // Each switch or button model becomes one item keyed by its id. Elements of any other type
        // get an item that renders nothing.
        for (element in loaded.developer) {
            item(
                when (element) {
                    is SwitchItemModel -> element.id
                    is ButtonItemModel -> element.id
                    else -> NanoIdUtils.randomNanoId(size = 10)
                },
            ) {
                when (element) {
                    is SwitchItemModel -> {
                        // Keyed on element.isChecked, so a rebuilt element re-seeds the switch's
                        // local state; toggles are kept here until then.
                        val value = remember(element.isChecked) { mutableStateOf(element.isChecked) }
                        // A tap first updates the local value, then reports the new state through
                        // onCheckedChange, and finally passes the element itself to onClicked.
                        SwitchItem(
                            label = element.label.toString(),
                            checked = value.value,
                            onClick = {
                                value.value = it
                                element.onCheckedChange(it)
                                @Suppress("UNCHECKED_CAST")
                                (element.onClicked as (SwitchItemModel) -> Unit).invoke(element)
                            },
                        )
                    }

                    is ButtonItemModel -> {
                        // The button spins while element.isSpinning is true. Nothing here changes
                        // that flag, so only a new element with a changed flag stops it.
                        ButtonItem(
                            label = element.label.toString(),
                            onClick = {
                                @Suppress("UNCHECKED_CAST")
                                (element.onClicked as (ButtonItemModel) -> Unit).invoke(element)
                            },
                            spinning = element.isSpinning,
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    item("version") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding, vertical = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // getKoinApplicationOrNull keeps this from throwing when Koin is not started. In that
            // case buildConfig is null and no debug suffix is added.
            val buildConfig = GlobalContext.getKoinApplicationOrNull()?.koin?.get<EloBuildConfig>()
            // Version name and code are joined before formatting. For example, versionName 3.1 and
            // versionCode 512 become "3.1 (512)" inside the settings_version string.
            val label = stringResource(R.string.settings_version, (loaded.config.versionName + " (" + loaded.config.versionCode + ")"))
            // Only an explicit true marks the build: a debuggable build gets " (DEBUG)" appended,
            // while false and a missing config both show the plain label.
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

private fun copyTokenToClipboard(
    clipboard: ClipboardManager,
    loadedState: ActorSettingsState.Loaded,
    snackbarManager: SnackbarManager,
) {
    clipboard.setText(AnnotatedString(loadedState.firebaseToken ?: "<null>"))
    snackbarManager.show("Token copied to clipboard")
}

/**
 * Information links each send a fixed event. Only the terms entry shows extra data from the user.
 */
private fun LazyListScope.informationSection(
    actor: User,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    item(key = "information") {
        ListDivider(text = stringResource(R.string.settings_information_section))
    }

    item(key = "faq") {
        LinkItem(
            R.string.settings_faq,
            onEvent,
        ) { ActorSettingsEvent.ShowFaq }
    }

    item(key = "privacy_policy") {
        LinkItem(
            R.string.settings_privacy_policy,
            onEvent,
        ) { ActorSettingsEvent.ShowPrivacyPolicy }
    }

    item(key = "terms_and_conditions") {
        // Uses the settings LinkItem that takes an annotated label, instead of this file's
        // resource-based helper, so the EULA line can be styled separately.
        com.obledex.app.compose.ui.settings.LinkItem(
            buildAnnotatedString {
                append(stringResource(R.string.settings_terms_and_conditions))
                // Show the agreed EULA version below the title when known
                actor.eulaVersion?.let {
                    append("\n")

                    // The agreed-version line uses the caption style in the neutral dark color.
                    // For an eulaVersion v, the second line is actor_settings_eula_agreed
                    // formatted with v.
                    withStyle(
                        EloTheme.typography.caption.toSpanStyle(EloTheme.colors.neutralDarkColor)
                    ) {
                        append(
                            stringResource(
                                R.string.actor_settings_eula_agreed,
                                it
                            )
                        )
                    }
                }
            },
            { onEvent(ActorSettingsEvent.ShowTermsAndConditions) },
        )
    }

    item(key = "user_consent_information") {
        LinkItem(
            R.string.settings_user_consent_information,
            onEvent,
        ) { ActorSettingsEvent.ShowUserConsentInformation }
    }

    // The label comes from the foundation module's resources, not this feature's R.
    item(key = "elo_news") {
        LinkItem(
            com.obledex.app.ui.foundation.R.string.groups_elo_news_name,
            onEvent,
        ) { ActorSettingsEvent.ShowNews }
    }
}

/**
 * Two chat-preference radios. Each tap sets the local state and dispatches UpdateChatPreference
 * with the same value, so the selection moves before the bloc answers.
 */
private fun LazyListScope.chatPreferencesSection(
    chatPreference: MutableState<ChatPreference>,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    item(key = "chat_preference") {
        ListDivider(text = stringResource(R.string.settings_chat_preference))
    }

    item(key = "chat_preference_default") {
        RadioButtonItem(
            R.string.settings_chat_preference_default,
            (chatPreference.value ?: ChatPreference.Default) ==
                    ChatPreference.Default,
            {
                chatPreference.value = ChatPreference.Default
                onEvent(ActorSettingsEvent.UpdateChatPreference(ChatPreference.Default))
            },
        )
    }

    item(key = "chat_preference_friends_only") {
        RadioButtonItem(
            R.string.settings_chat_preference_friends_only,
            chatPreference.value == ChatPreference.FriendsOnly,
            {
                chatPreference.value = ChatPreference.FriendsOnly
                onEvent(ActorSettingsEvent.UpdateChatPreference(ChatPreference.FriendsOnly))
            },
        )
    }
}

/**
 * Game-challenge preference: a header and two radios backed by one remembered state.
 */
private fun LazyListScope.gameChallengePreferenceSection(
    gameChallengePreference: MutableState<GameChallengePreference>,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    item(
        key = "game_challenge_preference",
        content = {
            ListDivider(text = stringResource(R.string.settings_game_challenge_preference))
        },
    )

    item(
        key = "game_challenge_preference_default",
    ) {
        // The click callbacks are remembered on the state object and onEvent, so they are rebuilt
        // only when either identity changes.
        RadioButtonItem(
            resId = R.string.settings_game_challenge_preference_default,
            selected = gameChallengePreference.value == GameChallengePreference.Default,
            onClick = remember(gameChallengePreference, onEvent) {
                {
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
        // Friends-only shows as selected whenever the value is not Default, rather than only when
        // it equals FriendsOnly.
        RadioButtonItem(
            resId = R.string.settings_game_challenge_preference_friends_only,
            selected = gameChallengePreference.value != GameChallengePreference.Default,
            onClick = remember(gameChallengePreference, onEvent) {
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
 * Optimization section: two switches for every build and, in dev builds only, a delay slider. Each
 * control writes its local state and dispatches an update event.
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
            ListDivider(text = stringResource(R.string.settings_optimize_elo))
        },
    )

    item(
        key = "one_web_view",
    ) {
        // The switch shows "render in background", the inverse of oneWebView.
        SwitchItem(
            label = stringResource(R.string.settings_render_cards_in_background),
            checked = !oneWebView.value,
            onClick = remember(oneWebView, onEvent) {
                { checked: Boolean ->
                    oneWebView.value = !oneWebView.value
                    // Because the switch shows the inverse of oneWebView, the event takes
                    // !checked. For example, turning the switch on sends UpdateOneWebView(false).
                    onEvent(ActorSettingsEvent.UpdateOneWebView(!checked))
                }
            }
        )
    }

    item(
        key = "add_cards_last",
    ) {
        // A plain switch: the checked value goes to the local state and the event unchanged.
        SwitchItem(
            label = stringResource(R.string.settings_add_cards_last),
            checked = addCardsLast.value,
            onClick = remember(addCardsLast, onEvent) {
                { checked: Boolean ->
                    addCardsLast.value = checked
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
            // The label multiplies the value by 1000 and rounds it, so 0.25 shows "250 msek". The
            // raw value is what gets stored and sent.
            SliderItem(
                label = "Initialisierungs-Delay: ${(webViewInitializationDelay.value * 1000).roundToInt()} msek",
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

/**
 * Vacation section: a header styled by premium status, followed by one vacation item.
 */
private fun LazyListScope.vacationSection(
    state: ActorSettingsState.Loaded,
    colors: EloColors,
    userStatus: MutableState<UserStatus?>,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    // Premium users get a solid neutral header with the normal content color and the regular
    // title. Other users get a horizontal gradient between the two premium colors,
    // premiumContentColor text and the basic title string.
    item(
        key = "vacation_section",
        content = {
            ListDivider(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(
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
                textColor = if (state.actor.premium)
                    colors.contentColor
                else
                    colors.premiumContentColor,
            )
        },
    )

    // The vertical padding passed here becomes VacationItem's modifier, which it forwards to
    // AbstractSettingsItem.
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

private fun LazyListScope.themeSectionItems(
    actions: (ActorSettingsEvent) -> Unit,
    selectedTheme: EloThemes,
) {
    stickyHeader(key = "theme_steaky_header", contentType = STICKY_HEADER) {
        ListDivider(text = stringResource(R.string.settings_look_and_feel_section))
    }

    for (item in orderedThemeItems) {
        themeItem(item, selectedTheme, actions)
    }
}

/**
 * Adds one radio per theme, keyed by theme.name. The when is used as an expression, so it must
 * stay exhaustive, and every new theme needs its own string branch.
 */
private fun LazyListScope.themeItem(
    theme: EloThemes,
    selectedTheme: EloThemes,
    actions: (ActorSettingsEvent) -> Unit
) = item(key = theme.name) {
    // The click callback is cached per actions and theme and only sends SelectTheme; it changes no
    // local selection.
    RadioButtonItem(
        resId = when (theme) {
            EloThemes.Light -> R.string.settings_theme_light_mode
            EloThemes.Dark -> R.string.settings_theme_dark_mode
            EloThemes.Elo1 -> R.string.settings_theme_elo_1_mode
            EloThemes.Auto -> R.string.settings_theme_auto_mode
        },
        selected = theme == selectedTheme,
        onClick = remember(actions, theme) {{ actions(ActorSettingsEvent.SelectTheme(theme)) }},
    )
}

/**
 * Keyed by the class's simple name, so the notification values must be distinct classes for their
 * keys to differ.
 */
private fun LazyListScope.inAppNotificationItem(
    notification: Settings.InAppNotifications,
    selected: Settings.InAppNotifications,
    actions: (ActorSettingsEvent) -> Unit
) = item(key = notification.javaClass.simpleName) {
    // Extensive and Restrained have their own strings; every other value, None included, uses the
    // none string.
    RadioButtonItem(
        resId = when (notification) {
            Settings.InAppNotifications.Extensive -> R.string.settings_notification_extensive
            Settings.InAppNotifications.Restrained -> R.string.settings_notification_restrained
            else -> R.string.settings_notification_none
        },
        selected = notification == selected,
        onClick = remember(actions, notification) {{ actions(ActorSettingsEvent.ChangeInAppNotifications(notification)) }},
    )
}

/**
 * Languages: a sticky header plus a link whose label also lists the chosen languages.
 */
private fun LazyListScope.languagesSection(
    state: ActorSettingsState.Loaded,
    colors: EloColors,
    actions: (ActorSettingsEvent) -> Unit,
) {
    // Unlike the plain section headers, this is a sticky header, so it stays pinned at the top
    // once the list scrolls past it.
    stickyHeader(key = "languages_sticky_header", contentType = STICKY_HEADER) {
        ListDivider(text = stringResource(R.string.settings_languages_section))
    }
    item(key = "languages") {
        LinkItem(
            label = buildAnnotatedString {
                append(stringResource(id = R.string.settings_languages))
                val languages = state.languages
                // With no languages the label is just the title. Otherwise a caption-styled second
                // line lists each displayLanguage joined by ", ", so three entries give "A, B, C".
                if (languages.isNotEmpty()) {
                    appendLine()
                    val style = EloTheme.typography.caption.toSpanStyle(colors.neutralDarkColor)
                    withStyle(style) {
                        languages.forEachIndexed { index, it ->
                            if (index > 0) append(", ")
                            append(it.displayLanguage)
                        }
                    }
                }
            },
            onClick = remember(actions) {
                { actions(ActorSettingsEvent.SelectLanguages) }
            },
            modifier = Modifier
                .padding(vertical = 6.dp),
        )
    }
}

private val orderedThemeItems = listOf(
    EloThemes.Light,
    EloThemes.Dark,
    EloThemes.Elo1,
    EloThemes.Auto,
)

/**
 * Audio: a master switch, two volume sliders and a vibration switch.
 */
private fun LazyListScope.audioSection(
    state: ActorSettingsState.Loaded,
    actions: (ActorSettingsEvent) -> Unit,
    musicVolume: MutableState<Float>,
    effectVolume: MutableState<Float>,
    enableVibrations: MutableState<Boolean>,
) {
    item(key = "audio") {
        ListDivider(text = stringResource(id = R.string.settings_audio_section))
    }
    // This switch reads maxAudioStreams from the Loaded state rather than local state, so it flips
    // only after the bloc handles EnableAudio and emits a new state. Zero streams means off.
    item(key = "deactivate_audio") {
        SwitchItem(
            label = stringResource(R.string.settings_audio),
            checked = state.maxAudioStreams != 0,
            onClick = remember(actions) {{ actions(ActorSettingsEvent.EnableAudio(it)) }},
        )
    }
    item(key = "game_music_volume") {
        // Both sliders are disabled while maxAudioStreams is 0, so their enabled state also
        // follows the bloc.
        SliderItem(
            label = stringResource(R.string.settings_game_music_volume),
            value = musicVolume.value,
            onValueChange = remember(actions, musicVolume) {{
                // The local value is set first so the slider follows the drag. Each onValueChange
                // call dispatches its own ChangeMusicVolume event.
                musicVolume.value = it
                actions(ActorSettingsEvent.ChangeMusicVolume(it))
            }},
            enabled = state.maxAudioStreams != 0,
        )
    }
    item(key = "game_effect_volume") {
        SliderItem(
            label = stringResource(R.string.settings_game_effect_volume),
            value = effectVolume.value,
            onValueChange = remember(actions, effectVolume) {{
                effectVolume.value = it
                actions(ActorSettingsEvent.ChangeEffectVolume(it))
            }},
            enabled = state.maxAudioStreams != 0,
        )
    }
    item(key = "vibrations") {
        SwitchItem(
            label = stringResource(R.string.settings_vibrations),
            checked = enableVibrations.value,
            onClick = remember(actions, enableVibrations) {{
                enableVibrations.value = it
                actions(ActorSettingsEvent.EnableVibrations(it))
            }},
        )
    }
}

private val orderedInAppNotification = listOf(
    Settings.InAppNotifications.Restrained,
    Settings.InAppNotifications.Extensive,
    Settings.InAppNotifications.None,
)

@Composable
internal fun Section(resId: Int) {
    ListDivider(Modifier.fillMaxWidth(), stringResource(resId))
}

/**
 * Resolves the label from resId and calls event() only inside the click handler, so the event is
 * built when tapped rather than when composed.
 */
@Composable
private fun LinkItem(
    resId: Int,
    onEvent: (ActorSettingsEvent) -> Unit,
    event: () -> ActorSettingsEvent
) {
    SettingsLinkItem(stringResource(resId), { onEvent(event()) })
}

/**
 * Account row showing avatar, username and id, with a chevron. Both the row and the chevron send
 * ActorClicked.
 */
@Composable
private fun ActorItem(
    actorUser: User,
    onEvent: (ActorSettingsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // The row's click uses no indication, so tapping the row shows no ripple.
    Row(
        modifier = modifier
            .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onEvent(ActorSettingsEvent.ActorClicked) }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(actorUser.avatarURL, Modifier.size(66.dp))

        Column(
            modifier = Modifier
                .padding(20.dp)
                .weight(1f)
        ) {
            Text(
                text = actorUser.username,
                color = EloTheme.colors.contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.subtitle1
            )
            // The second line is the id label, a colon and the nickname prefixed with @. For
            // example, nickname player1 gives "<label>: @player1".
            Text(
                text = stringResource(com.obledex.app.ui.foundation.R.string.elo_id_label) + ": @" + actorUser.nickname,
                color = EloTheme.colors.neutralDarkColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.caption
            )
        }

        EloIconButton(
            painterResource(com.obledex.app.ui.assets.R.drawable.icon_chevron_right),
            Color.Unspecified,
            onClick = { onEvent(ActorSettingsEvent.ActorClicked) },
            tint = EloTheme.colors.contentColor
        )
    }
}

/**
 * A centered EloButton using the shared horizontal item padding; spinning is forwarded unchanged.
 */
@Composable
private fun ButtonItem(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                vertical = 15.dp,
                horizontal = ActorSettingsDefaults.horizontalItemPadding,
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        EloButton(
            text = label,
            onClick = onClick,
            spinning = spinning,
        )
    }
}

/**
 * Reads typography and colors once and passes them to the content function together with the
 * shared user status state.
 */
@Composable
private fun VacationItem(
    actor: User,
    userStatus: MutableState<UserStatus?>,
    modifier: Modifier = Modifier,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    // Non-premium users see the item disabled; tapping it leads to Elo Plus
    AbstractSettingsItem(
        onClick = remember(onEvent) {
            { onEvent(ActorSettingsEvent.EloPlusClicked) }
        },
        modifier = modifier,
        enabled = actor.premium,
        clickEnabled = !actor.premium,
    ) {
        vacationItemContent(userStatus, actor, colors, onEvent, typography)
    }
}

/**
 * Vacation content: a weighted column with the headline and four benefit lines, and a switch at
 * the row's end aligned to the top.
 */
@Composable
private fun RowScope.vacationItemContent(
    serverUserStatus: MutableState<UserStatus?>,
    user: User,
    colors: EloColors,
    onEvent: (ActorSettingsEvent) -> Unit,
    typography: EloTypography
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.weight(1f)
    ) {
        Text(
            text = stringResource(id = R.string.settings_vacation_headline),
            style = typography.body2
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_1),
            style = typography.caption,
            color = colors.neutralDarkColor,
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_2),
            style = typography.caption,
            color = colors.neutralDarkColor
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_3),
            style = typography.caption,
            color = colors.neutralDarkColor
        )

        Text(
            text = stringResource(id = R.string.settings_vacation_benefit_4),
            style = typography.caption,
            color = colors.neutralDarkColor
        )
    }

    // Turning the switch on sets Vacation; turning it off sets null rather than another status,
    // both locally and in UpdateUserStatus. The switch is disabled for non-premium users.
    Switch(
        checked = serverUserStatus.value == UserStatus.Vacation,
        onCheckedChange = {
            val status = if (it) UserStatus.Vacation else null
            serverUserStatus.value = status
            onEvent(ActorSettingsEvent.UpdateUserStatus(status))
        },
        modifier = Modifier.align(Alignment.Top),
        enabled = user.premium,
        colors = SwitchDefaults.colors(
            checkedThumbColor = colors.primaryColor,
            uncheckedThumbColor = colors.neutralLightColor,
            uncheckedTrackColor = colors.neutralDarkColor,
        )
    )
}

/**
 * Online users: three radios, each of which sets the local state and sends UpdateOnlineUsersOption
 * with the same option.
 */
private fun LazyListScope.onlineUsersOptionSection(
    onlineUsersOption: MutableState<OnlineUsersOption>,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "online_users_option_section") {
        onlineUsersOptionSectionTitle()
    }
    item(key = "online_users_option_all_players") {
        RadioButtonItem(
            resId = R.string.settings_online_users_option_all_players,
            selected = onlineUsersOption.value == OnlineUsersOption.AllPlayers,
            onClick = {
                onlineUsersOption.value = OnlineUsersOption.AllPlayers
                onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(OnlineUsersOption.AllPlayers))
            }
        )
    }
    item(key = "online_users_option_friends_only") {
        RadioButtonItem(
            resId = R.string.settings_online_users_option_friends_only,
            selected = onlineUsersOption.value == OnlineUsersOption.FriendsOnly,
            onClick = {
                onlineUsersOption.value = OnlineUsersOption.FriendsOnly
                onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(OnlineUsersOption.FriendsOnly))
            }
        )
    }
    item(key = "online_users_option_none") {
        RadioButtonItem(
            resId = R.string.settings_online_users_option_none,
            selected = onlineUsersOption.value == OnlineUsersOption.None,
            onClick = {
                onlineUsersOption.value = OnlineUsersOption.None
                onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(OnlineUsersOption.None))
            }
        )
    }
}

/**
 * A contentType shared by sticky headers, so LazyColumn can reuse their compositions for one
 * another.
 */
private const val STICKY_HEADER = "sticky_header"

@Composable
private fun onlineUsersOptionSectionTitle() {
    ListDivider(text = stringResource(R.string.settings_online_users_option))
}

/**
 * Developer row: the device clock next to EloClock, which the app may set to the server's time.
 */
@Composable
private fun ClockComparisonView() {
    // Both clocks are read when this is composed, not on a timer, so the values refresh only on
    // recomposition. The shown difference is EloClock minus device time: device 1000 and EloClock
    // 1250 show "(250 ms)", and a negative number means EloClock is behind.
    val deviceMillis = System.currentTimeMillis()
    val eloMillis = EloClock.currentTimeMillis()
    Text(
        text = "Device: $deviceMillis\nEloClock: $eloMillis (${eloMillis - deviceMillis} ms)",
        modifier = Modifier.padding(horizontal = ActorSettingsDefaults.horizontalItemPadding, vertical = 12.dp),
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.body2,
    )
}
