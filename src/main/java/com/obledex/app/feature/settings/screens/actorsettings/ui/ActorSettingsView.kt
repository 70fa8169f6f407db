/*
 * Builds the account settings screen in Compose from the state of an ActorSettingsBloc.
 * ActorSettings finds the bloc, collects its state and shows either a loading indicator or a
 * LazyColumn of settings rows below a toolbar. Several LazyListScope extension helpers add the
 * rows for each section. Every user action becomes an ActorSettingsEvent passed to bloc.add, so
 * the rows never change settings themselves. Switch and radio selection come from the Loaded state
 * or from local Compose state seeded from it, and the bloc is expected to react to the events.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.ToolbarBackButton
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.settings.AbstractSettingsItem
import com.obledex.app.compose.ui.settings.LinkItem
import com.obledex.app.compose.ui.settings.RadioButtonItem
import com.obledex.app.compose.ui.settings.SliderItem
import com.obledex.app.compose.ui.settings.SwitchItem
import com.obledex.app.core.Settings
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloThemes
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.actorsettings.bloc.ActorSettingsBloc
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState

import kotlin.math.roundToInt

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Entry composable for the screen. It resolves the bloc, observes its state and lays out the
 * toolbar above the content for the current state.
 */
@Composable
fun ActorSettings() {
    val parameters = arrayOf<Any?>()
    // The navigator is needed only to find the current screen's view model when no LocalViewModel
    // is provided.
    val navigator = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Use the provided view model, otherwise the one of the current screen
    val bloc: ActorSettingsBloc = remember(parameters) {
        // A view model from LocalViewModel takes priority over the one attached to the navigator's
        // current screen.
        val viewModel = current ?: navigator.navigatorController.state.value.currentScreen?.viewModel
        // Fails with an IllegalArgumentException naming the current screen when neither source
        // gives a view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigator.navigatorController.state.value.currentScreen?.name}"
        }
        // The resolved view model may be the bloc itself. Otherwise it is cast to
        // NavigationViewModel and asked for the bloc, which throws a ClassCastException if it is
        // some other type.
        if (viewModel is ActorSettingsBloc) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(ActorSettingsBloc::class, *parameters)
        }
    }
    // Starts from bloc.currentState so the first frame has a value before the bloc emits.
    val state by bloc.collectAsState(bloc.currentState)

    // Single event sink handed down to every row so that all interactions go through bloc.add.
    val onEvent: (ActorSettingsEvent) -> Unit = {
        bloc.add(it)
    }

    val navigation = koinInject<EloNavigation>()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Toolbar(
            title = {
                Text(ScreenName.SETTINGS.title)
            },
            navigationIcon = {
                ToolbarBackButton {
                    // The back button uses the EloNavigation from koinInject rather than the
                    // navigator looked up above.
                    navigation.navigateBack()
                }
            }
        )
        // Copied into a local val so the smart cast to Loaded works inside the branch.
        when (val providerState = state) {
            ActorSettingsState.Loading -> {
                // While loading, only the toolbar and the loading indicator are shown.
                Loading()
            }

            is ActorSettingsState.Loaded -> {
                // Sets the default content color for all rows, including those that don't set a
                // color of their own.
                CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
                    ActorSettingsItems(providerState, onEvent)
                }
            }

            else -> {}
        }
    }
}

/**
 * Builds the scrolling list of all sections. Row order follows the item calls, and every key must
 * be unique within this LazyColumn, including those added by the section helpers.
 */
@Composable
private fun ActorSettingsItems(
    loaded: ActorSettingsState.Loaded,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    // These hold values in local Compose state seeded from the Loaded state. Only the two volume
    // sliders write to them, so moving a slider updates its position at once, before the bloc
    // answers.
    val musicVolume = remember { mutableFloatStateOf(loaded.gameMusicVolume) }
    val effectVolume = remember { mutableFloatStateOf(loaded.gameEffectVolume) }
    val chatPreference = remember { mutableStateOf(loaded.actor.chatPreference) }
    val userStatus = remember { mutableStateOf(loaded.actor.status) }
    val gameChallengePreference = remember { mutableStateOf(loaded.actor.gameChallengePreference) }
    val onlineUsersOption = remember { mutableStateOf(loaded.onlineUsersOption) }
    val oneWebView = remember { mutableStateOf(loaded.oneWebView) }
    val addCardsLast = remember { mutableStateOf(loaded.addCardsLast) }
    val webViewInitializationDelay = remember { mutableFloatStateOf(loaded.webViewInitializationDelay) }
    val shakeGestureEnabled = remember { mutableStateOf(loaded.shakeGestureEnabled) }

    val colors = EloTheme.colors
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 30.dp),
    ) {
        // Profile header row with avatar and names; tapping it sends ActorClicked.
        item(key = "actor") {
            ActorItem(loaded.actor, onEvent)
        }

        item(key = "elo_account_divider") {
            Section(resId = R.string.settings_elo_account_section)
        }

        item(key = "elo_plus") {
            VacationSectionPlus(loaded, onEvent)
        }

        // Shown only when the Loaded state allows an account transfer.
        if (loaded.showAccountTransfer) {
            item(key = "account_transfer") {
                AccountTransferItem(onEvent)
            }
        }

        // Shown only when the user has blocked at least one person.
        if (loaded.hasBlockedUsers) {
            item(key = "blocked_users") {
                BlockedUsersItem(onEvent)
            }
        }

        item(key = "feedback_section") {
            Section(resId = R.string.settings_feedback_section)
        }

        item(key = "provide_feedback") {
            ProvideFeedbackItem(onEvent)
        }

        item(key = "rate_elo") {
            RateEloItem(onEvent)
        }

        item(key = "shake_gesture") {
            SwitchItem(
                text = "shake_gesture",
                checked = shakeGestureEnabled.value,
                onCheckedChange = {
                    onEvent(ActorSettingsEvent.ShakeGestureChanged(it))
                }
            )
        }

        item(key = "look_and_feel") {
            Section(R.string.settings_theme_section)
        }
        // One radio row per theme. Exactly one is selected when loaded.theme is one of these four
        // values.
        themeItem(
            EloThemes.Light,
            loaded.theme,
            onEvent,
        )
        themeItem(
            EloThemes.Dark,
            loaded.theme,
            onEvent,
        )
        themeItem(
            EloThemes.Auto,
            loaded.theme,
            onEvent,
        )
        themeItem(
            EloThemes.Elo1,
            loaded.theme,
            onEvent,
        )

        item(key = "in_app_notifications") {
            Section(resId = R.string.settings_notifications_section)
        }

        // One radio row per notification level. Each row is selected when it matches
        // loaded.inAppNotifications.
        inAppNotificationItem(
            Settings.InAppNotifications.None,
            selectedItem = loaded.inAppNotifications,
            onEvent = onEvent
        )
        inAppNotificationItem(
            Settings.InAppNotifications.Restrained,
            selectedItem = loaded.inAppNotifications,
            onEvent = onEvent
        )
        inAppNotificationItem(
            Settings.InAppNotifications.Extensive,
            selectedItem = loaded.inAppNotifications,
            onEvent = onEvent
        )

        // The volume states are passed in so that slider moves update them directly.
        audioSection(
            loaded = loaded,
            onEvent = onEvent,
            musicVolume = musicVolume,
            effectVolume = effectVolume
        )
        languagesSection(loaded, colors, onEvent)
        vacationSection(loaded, colors, userStatus, onEvent)
        chatPreferencesSection(chatPreference, onEvent)
        gameChallengePreferenceSection(gameChallengePreference, onEvent)
        optimizeEloSection(oneWebView, webViewInitializationDelay, addCardsLast, loaded.config, onEvent)
        onlineUsersOptionSection(onlineUsersOption, onEvent)
        informationSection(loaded.actor, onEvent)

        // The developer block, with token, clock comparison and any extra items, appears only when
        // the Loaded state carries a developer list.
        if (loaded.developer != null) {
            item(key = "developer") {
                Section(resId = R.string.settings_developer_section)
            }

            item(key = "token") {
                TokenItem(loaded = loaded)
            }

            item(key = "clock_comparison") {
                ClockComparisonItem()
            }

            // SwitchItem and ButtonItem entries are keyed by their own id. Any other item type
            // gets a random 10-character NanoId, so its key does not depend on the item.
            for (item in loaded.developer) {
                item(key = when (item) {
                    is com.obledex.app.core.models.SwitchItem -> {
                        item.id
                    }

                    is com.obledex.app.core.models.list.ButtonItem -> {
                        item.id
                    }

                    else -> {
                        NanoIdUtils.randomNanoId(size = 10)
                    }
                }) {
                    DeveloperItem(item)
                }
            }
        }

        // The version row is always the last row of the list.
        item(key = "version") {
            VersionItem(loaded, colors)
        }
    }
}

/**
 * Adds the information section: links to FAQ, privacy policy, terms, consent information and news.
 * Each link sends its own event.
 */
private fun LazyListScope.informationSection(
    actor: User,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "information") {
        Section(resId = R.string.settings_information)
    }

    item(key = "faq") {
        LinkItem(R.string.settings_faq, onEvent) {
            ActorSettingsEvent.FAQClicked
        }
    }

    item(key = "privacy_policy") {
        LinkItem(R.string.settings_privacy_policy, onEvent) {
            ActorSettingsEvent.PrivacyPolicyClicked
        }
    }

    item(key = "terms_and_conditions") {
        // The terms link shows the title and, when the actor has a eulaVersion, a second caption
        // line naming the agreed version. Without one, only the title is shown.
        val annotatedText = buildAnnotatedString {
            append(stringResource(R.string.settings_terms_and_conditions))
            actor.eulaVersion?.let {
                append("\n")
                withStyle(EloTheme.typography.caption.toSpanStyle(color = EloTheme.colors.neutralDarkColor)) {
                    append(
                        stringResource(
                            R.string.actor_settings_eula_agreed,
                            actor.eulaVersion
                        )
                    )
                }
            }
        }
        LinkItem(
            text = annotatedText,
            onClick = { onEvent(ActorSettingsEvent.TermsClicked) })
    }

    item(key = "user_consent_information") {
        LinkItem(R.string.settings_user_consent_information, onEvent) {
            ActorSettingsEvent.UserConsentInformationClicked
        }
    }

    item(key = "elo_news") {
        // This label comes from the foundation module's resources, not from the settings module.
        LinkItem(com.obledex.app.ui.foundation.R.string.groups_elo_news_name, onEvent) {
            ActorSettingsEvent.EloNewsClicked
        }
    }
}

/**
 * Adds two radio rows for the chat preference. A null preference counts as Default, so for null
 * the Default row is selected and the friends-only row is not.
 */
private fun LazyListScope.chatPreferencesSection(
    chatPreference: MutableState<ChatPreference?>,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "chat_preference") {
        Section(R.string.settings_chat_preference_section)
    }

    item(key = "chat_preference_default") {
        // The Elvis fallback makes Default the selection when no preference has been stored.
        RadioButtonItem(R.string.settings_chat_preference_default, (chatPreference.value ?: ChatPreference.Default) == ChatPreference.Default) {
            onEvent(ActorSettingsEvent.ChatPreferenceChanged(ChatPreference.Default))
        }
    }

    item(key = "chat_preference_friends_only") {
        RadioButtonItem(R.string.settings_chat_preference_friends_only, chatPreference.value == ChatPreference.FriendsOnly) {
            onEvent(ActorSettingsEvent.ChatPreferenceChanged(ChatPreference.FriendsOnly))
        }
    }
}

/**
 * Adds two radio rows for game challenges. Default is selected only for an exact Default.
 * Friends-only is selected for any other value, including null, so exactly one row is always
 * selected.
 */
private fun LazyListScope.gameChallengePreferenceSection(
    gameChallengePreference: MutableState<GameChallengePreference?>,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "game_challenge_preference") {
        Section(R.string.settings_game_challenge_preference_section)
    }

    item(key = "game_challenge_preference_default") {
        RadioButtonItem(R.string.settings_game_challenge_preference_default, gameChallengePreference.value == GameChallengePreference.Default) {
            onEvent(ActorSettingsEvent.GameChallengeChanged(GameChallengePreference.Default))
        }
    }

    item(key = "game_challenge_preference_friends_only") {
        RadioButtonItem(R.string.settings_game_challenge_preference_friends_only, gameChallengePreference.value != GameChallengePreference.Default) {
            onEvent(ActorSettingsEvent.GameChallengeChanged(GameChallengePreference.FriendsOnly))
        }
    }
}

/**
 * Adds the performance section: background card rendering and adding cards last for every build,
 * plus a delay slider in Dev builds only.
 */
private fun LazyListScope.optimizeEloSection(
    oneWebView: MutableState<Boolean>,
    webViewInitializationDelay: MutableState<Float>,
    addCardsLast: MutableState<Boolean>,
    config: EloBuildConfig,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "optimize_elo") {
        Section(R.string.settings_optimize_section)
    }

    item(key = "one_web_view") {
        // The switch is shown checked when oneWebView is false, and the new switch value is sent
        // unchanged in OneWebViewChanged.
        SwitchItem(
            text = stringResource(R.string.settings_render_cards_in_background),
            checked = oneWebView.value == false,
            onCheckedChange = {
                onEvent(ActorSettingsEvent.OneWebViewChanged(it))
            }
        )
    }

    item(key = "add_cards_last") {
        SwitchItem(
            text = stringResource(R.string.settings_add_cards_last),
            checked = addCardsLast.value,
            onCheckedChange = {
                onEvent(ActorSettingsEvent.AddCardsLastChanged(it))
            }
        )
    }

    // The delay slider exists only in the Dev flavor; other flavors never show it.
    if (config.flavor == BuildFlavor.Dev) {
        item(key = "web_view_initialization_delay") {
            // The label converts the slider fraction to whole milliseconds. For example, 0.3456 ×
            // 1000 = 345.6, which rounds to 346.
            SliderItem(
                label = "Initialisierungs-Delay: ${((webViewInitializationDelay.value * 1000).roundToInt())} msek",
                fraction = webViewInitializationDelay.value,
                onValueChange = {
                    onEvent(ActorSettingsEvent.WebViewDelayChanged(it))
                },
            )
        }
    }
}

/**
 * Adds the vacation header and the vacation row. Header title, background and text color depend on
 * whether the actor has premium.
 */
private fun LazyListScope.vacationSection(
    loaded: ActorSettingsState.Loaded,
    colors: EloColors,
    userStatus: MutableState<UserStatus>,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "vacation_section") {
        // Premium users get a plain neutral header. Others get a gradient from premiumColor1 to
        // premiumColor2 with premium content color and the basic title.
        val brush = if (loaded.actor.premium) {
            SolidColor(colors.neutralLightColor)
        } else {
            Brush.horizontalGradient(
                listOf(
                    colors.premiumColor1,
                    colors.premiumColor2
                )
            )
        }
        val contentColor = if (loaded.actor.premium) {
            colors.contentColor
        } else {
            colors.premiumContentColor
        }
        ListDivider(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(
                if (loaded.actor.premium) {
                    R.string.settings_vacation_section
                } else {
                    R.string.settings_vacation_section_basic
                }
            ),
            brush = brush,
            contentColor = contentColor,
        )
    }

    // The row reads the vacation status from the passed userStatus state.
    item(key = "vacation") {
        VacationItem(
            user = loaded.actor,
            state = userStatus,
            modifier = Modifier.padding(vertical = 12.dp),
            onEvent = onEvent
        )
    }
}

/**
 * Adds the languages header and one link row that opens the language picker through
 * LanguagesClicked.
 */
private fun LazyListScope.languagesSection(
    loaded: ActorSettingsState.Loaded,
    colors: EloColors,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "languages_section") {
        Section(R.string.settings_languages_section)
    }

    item(key = "languages") {
        val annotatedText = buildAnnotatedString {
            append(stringResource(R.string.settings_languages))
            // With an empty list, only the title is shown. Otherwise a caption line lists the
            // display names, joined by ", ". For two languages A and B it reads "A, B".
            if (loaded.languages.isNotEmpty()) {
                append("\n")
                withStyle(EloTheme.typography.caption.toSpanStyle(color = colors.neutralDarkColor)) {
                    loaded.languages.forEachIndexed { index, item ->
                        if (index > 0) {
                            append(", ")
                        }
                        append(item.displayLanguage)
                    }
                }
            }
        }
        LinkItem(
            text = annotatedText,
            modifier = Modifier.padding(vertical = 6.dp),
            onClick = { onEvent(ActorSettingsEvent.LanguagesClicked) }
        )
    }
}

/**
 * Adds the audio switch and two volume sliders. All three depend on maxAudioStreams: zero means
 * audio is off.
 */
private fun LazyListScope.audioSection(
    loaded: ActorSettingsState.Loaded,
    onEvent: (ActorSettingsEvent) -> Unit,
    musicVolume: MutableState<Float>,
    effectVolume: MutableState<Float>
) {
    item(key = "audio") {
        Section(R.string.settings_audio_section)
    }

    item(key = "deactivate_audio") {
        // Checked for any non-zero maxAudioStreams. For example, 0 gives off and 4 gives on.
        SwitchItem(
            text = stringResource(R.string.settings_audio),
            checked = loaded.maxAudioStreams != 0,
            onCheckedChange = {
                onEvent(ActorSettingsEvent.AudioChanged(it))
            }
        )
    }

    item(key = "game_music_volume") {
        // Writes the local state first so the slider follows the finger, then tells the bloc. The
        // slider is disabled while audio is off.
        SliderItem(
            label = stringResource(R.string.settings_game_music_volume),
            fraction = musicVolume.value,
            onValueChange = {
                musicVolume.value = it
                onEvent(ActorSettingsEvent.MusicVolumeChanged(it))
            },
            enabled = loaded.maxAudioStreams != 0
        )
    }

    item(key = "game_effect_volume") {
        // Works like the music slider, but for sound effects.
        SliderItem(
            label = stringResource(R.string.settings_game_effect_volume),
            fraction = effectVolume.value,
            onValueChange = {
                effectVolume.value = it
                onEvent(ActorSettingsEvent.EffectVolumeChanged(it))
            },
            enabled = loaded.maxAudioStreams != 0
        )
    }
}

/**
 * Adds one radio row for a theme, keyed by the theme name, so the four theme rows get four
 * distinct keys.
 */
private fun LazyListScope.themeItem(
    theme: EloThemes,
    selectedTheme: EloThemes,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = theme.name) {
        RadioButtonItem(
            text = when (theme) {
                EloThemes.Light -> R.string.settings_theme_light_mode
                EloThemes.Dark -> R.string.settings_theme_dark_mode
                EloThemes.Auto -> R.string.settings_theme_auto_mode
                EloThemes.Elo1 -> R.string.settings_theme_elo_1_mode
            },
            selected = theme == selectedTheme,
            onClick = {
                onEvent(ActorSettingsEvent.ThemeChanged(theme))
            }
        )
    }
}

/**
 * Adds one radio row for a notification level, keyed by the value's simple class name.
 */
private fun LazyListScope.inAppNotificationItem(
    item: Settings.InAppNotifications,
    selectedItem: Settings.InAppNotifications,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = item.javaClass.simpleName) {
        RadioButtonItem(
            text = when (item) {
                Settings.InAppNotifications.Extensive -> R.string.settings_notification_extensive
                Settings.InAppNotifications.Restrained -> R.string.settings_notification_restrained
                else -> R.string.settings_notification_none
            },
            selected = item == selectedItem,
            onClick = {
                onEvent(ActorSettingsEvent.InAppNotificationChanged(item))
            }
        )
    }
}

/**
 * Section header: a full-width divider carrying the given string as its title.
 */
@Composable
internal fun Section(@StringRes resId: Int) {
    ListDivider(
        modifier = Modifier.fillMaxWidth(),
        title = stringResource(resId),
    )
}

/**
 * Convenience LinkItem taking a string resource and an event factory. The factory runs only when
 * the link is clicked, and its result goes to onEvent.
 */
@Composable
internal fun LinkItem(
    @StringRes resId: Int,
    onEvent: (ActorSettingsEvent) -> Unit,
    event: () -> ActorSettingsEvent
) {
    val text = stringResource(resId)
    // The click lambda is remembered with onEvent and event as keys, so it is rebuilt only when
    // one of them changes.
    LinkItem(text, remember(onEvent, event) {
        {
            onEvent(event())
        }
    })
}

/**
 * Profile row showing the avatar, user name and ID label with nickname, plus a chevron button.
 * Both the row and the chevron send ActorClicked.
 */
@Composable
internal fun ActorItem(
    user: User,
    onEvent: (ActorSettingsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding)
            .clickable(
                remember {
                    MutableInteractionSource()
                },
                null, onClick = remember(onEvent) {
                    {
                        onEvent(ActorSettingsEvent.ActorClicked)
                    }
                }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(
            user.avatarURL, modifier = Modifier.size(66.dp),
        )
        Column(
            modifier = Modifier
                .padding(20.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Name and ID are limited to one line each and end in an ellipsis when too long, so
            // the chevron always keeps its place.
            Text(text = user.username, style = EloTheme.typography.subtitle1, color = EloTheme.colors.contentColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Shows the localized ID label, then ": @" and the nickname.
            Text(text = stringResource(com.obledex.app.ui.foundation.R.string.elo_id_label) + ": @${user.nickname}", style = EloTheme.typography.caption, color = EloTheme.colors.neutralDarkColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        EloIconButton(
            icon = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_chevron_right),
            buttonColor = Color.Unspecified,
            tint = EloTheme.colors.contentColor,
            onClick = remember(onEvent) {
                {
                    onEvent(ActorSettingsEvent.ActorClicked)
                }
            },
        )
    }
}

/**
 * Full-width row with a centered EloButton. spinning is passed through to the button unchanged.
 */
@Composable
internal fun ButtonItem(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding, vertical = 15.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EloButton(label = label, onClick = onClick, spinning = spinning)
    }
}

/**
 * Vacation row listing the headline and four benefits next to a switch. Tapping the row sends
 * EloPlusClicked; toggling the switch sends VacationChanged.
 */
@Composable
private fun VacationItem(
    user: User,
    state: MutableState<UserStatus>,
    modifier: Modifier = Modifier,
    onEvent: (ActorSettingsEvent) -> Unit,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // Non-premium users see a lock. The premium flag also goes to AbstractSettingsItem for its own
    // styling.
    AbstractSettingsItem(
        onClick = remember(onEvent) {
            {
                onEvent(ActorSettingsEvent.EloPlusClicked)
            }
        },
        modifier = modifier,
        premium = user.premium,
        showLock = !user.premium
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.settings_vacation_headline),
                style = typography.body2,
            )
            Text(
                text = stringResource(R.string.settings_vacation_benefit_1),
                style = typography.caption,
                color = colors.neutralDarkColor,
            )
            Text(
                text = stringResource(R.string.settings_vacation_benefit_2),
                style = typography.caption,
                color = colors.neutralDarkColor,
            )
            Text(
                text = stringResource(R.string.settings_vacation_benefit_3),
                style = typography.caption,
                color = colors.neutralDarkColor,
            )
            Text(
                text = stringResource(R.string.settings_vacation_benefit_4),
                style = typography.caption,
                color = colors.neutralDarkColor,
            )
        }
        // Only premium users can flip the switch; for others it stays visible but disabled.
        val enabled = user.premium
        // Checked only while the passed status is Vacation. The toggle sends the new value but
        // does not write state; the bloc handles the change.
        Switch(
            checked = state.value == UserStatus.Vacation,
            onCheckedChange = {
                onEvent(ActorSettingsEvent.VacationChanged(it))
            },
            modifier = Modifier.align(Alignment.Top),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = colors.primaryColor,
                uncheckedThumbColor = colors.neutralLightColor,
                uncheckedTrackColor = colors.neutralDarkColor,
            ),
        )
    }
}

/**
 * Adds three radio rows for who appears among online users. A null option selects none of the
 * three rows.
 */
private fun LazyListScope.onlineUsersOptionSection(
    option: MutableState<Settings.OnlineUsersOption?>,
    onEvent: (ActorSettingsEvent) -> Unit
) {
    item(key = "online_users_option_section") {
        Section(resId = R.string.settings_online_users_option_section)
    }

    item(key = "online_users_option_all_players") {
        RadioButtonItem(
            text = R.string.settings_online_users_option_all_players,
            selected = option.value == Settings.OnlineUsersOption.AllPlayers,
            onClick = {
                onEvent(ActorSettingsEvent.OnlineUsersChanged(Settings.OnlineUsersOption.AllPlayers))
            }
        )
    }

    item(key = "online_users_option_friends_only") {
        RadioButtonItem(
            text = R.string.settings_online_users_option_friends_only,
            selected = option.value == Settings.OnlineUsersOption.FriendsOnly,
            onClick = {
                onEvent(ActorSettingsEvent.OnlineUsersChanged(Settings.OnlineUsersOption.FriendsOnly))
            }
        )
    }

    item(key = "online_users_option_none") {
        RadioButtonItem(
            text = R.string.settings_online_users_option_none,
            selected = option.value == Settings.OnlineUsersOption.None,
            onClick = {
                onEvent(ActorSettingsEvent.OnlineUsersChanged(Settings.OnlineUsersOption.None))
            }
        )
    }
}
