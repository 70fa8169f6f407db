/*
 * Renders the group settings screen from a view model's state and turns user actions into
 * view-model events. `GroupSettings` resolves the view model, then shows an error, a loading
 * placeholder or the loaded content; it also forwards one-shot events and notifications to the
 * snackbar. `GroupSettingsLoaded` builds one lazy list from several `LazyListScope` helpers (admin
 * settings, invitation and publication, chat and visibility, misc), choosing sections by admin
 * role and whether the group is public. Switches and radio buttons keep their own remembered
 * state, seeded from the first loaded state and updated on tap before the matching event is sent.
 * Navigation-based edits (name, description, language, leave, delete) go straight to
 * `EloNavigation` instead of through the view model.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.imageupload.showPictureOptions
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.settings.AbstractSettingsItem
import com.obledex.app.compose.ui.settings.LinkItem
import com.obledex.app.compose.ui.settings.RadioButtonItem
import com.obledex.app.compose.ui.settings.SwitchItem
import com.obledex.app.compose.ui.stateevent.StateEventEffect
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.business.group.isPublic
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.UpdateGroupArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.statereducer.StateEvent
import com.obledex.app.core.statereducer.consumed
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.domain.models.PublishGroupDisabled
import com.obledex.app.feature.groups.ui.chat.ui.rememberDeleteChatHistory
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun GroupSettings() {

    // Resolve the view model from the local provider or the current screen
    val parameters = emptyArray<Any>()
    // The navigator is read from Koin's global root scope, because its controller state is needed
    // to find the current screen's view model when no local one is provided.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    // A view model supplied through the `LocalViewModel` composition local takes precedence over
    // the one attached to the current screen.
    val currentViewModel = LocalViewModel.current
    val model = remember(parameters) {
        val viewModel = currentViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with an `IllegalArgumentException` naming the current screen when neither source
        // yields a view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The resolved model is used directly when it already is a `GroupSettingsViewModel`;
        // otherwise it must be a `NavigationViewModel`, which supplies the child model (any other
        // type makes the cast throw).
        if (viewModel is GroupSettingsViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(GroupSettingsViewModel::class, *parameters)
        }
    }
    // The model's `currentState` seeds the collected state, so the first frame already matches the
    // model and does not start from an empty value.
    val state = model.collectAsState(model.currentState).value
    when (state) {
        GroupSettingsViewModel.State.Error -> {
            DefaultErrorState()
        }
        GroupSettingsViewModel.State.Loading -> {
            // The fixed 300dp box keeps the spinner near the top and gives the screen a stable
            // height while loading.
            Box(modifier = Modifier.fillMaxWidth().height(300.dp), contentAlignment = Alignment.TopStart) {
                Loading()
            }
        }
        is GroupSettingsViewModel.State.Loaded -> {
            val snackbarManager = koinInject<SnackbarManager>()
            val context = LocalContext.current
            // Handles the event carried inside the `Loaded` state; the second lambda replaces it
            // with `consumed()` through `updateStateOf`, so the same event is not handled again
            // after recomposition.
            StateEventEffect(state.event, {
                model.updateStateOf<GroupSettingsViewModel.State.Loaded> { it.copy(event = consumed()) }
            }) { event ->
                if (event == GroupSettingsViewModel.Event.PictureChanged) {
                    // Only `PictureChanged` produces a message here; any other event in the state
                    // is consumed without one.
                    snackbarManager.show(context.getString(R.string.group_settings_picture_changed))
                }
            }
            // User actions from the loaded content are fed back into the model through its `add`
            // method.
            GroupSettingsLoaded(state, model::add)
        }
    }

    // Runs for every state, including `Error` and `Loading`, so notifications queued by the model
    // are shown whatever the screen currently displays.
    Notifications(model.notifications) { notification, onCleared ->
        Notification(notification, onCleared)
    }
}

/**
 * Shows a snackbar for the two event kinds that have a message and ignores the rest. `onShown` is
 * called in every case, so unhandled events are still cleared from the notification stream.
 */
@Composable
internal fun Notification(event: GroupSettingsViewModel.Event, onShown: () -> Unit) {
    val snackbarManager = koinInject<SnackbarManager>()
    when (event) {
        GroupSettingsViewModel.Event.PictureChanged -> {
            snackbarManager.show(stringResource(id = R.string.group_settings_picture_changed))
        }
        GroupSettingsViewModel.Event.ChatHistoryDeleted -> {
            snackbarManager.show(stringResource(id = R.string.group_settings_chat_history_deleted))
        }
        else -> {}
    }
    onShown()
}

/**
 * Builds the loaded screen. Sections for non-public groups (picture, name, date, description,
 * admin settings, misc) are skipped entirely for public groups. Chat and visibility is always
 * present.
 */
@Composable
private fun GroupSettingsLoaded(
    loaded: GroupSettingsViewModel.State.Loaded,
    onEvent: (GroupSettingsViewModel.Event) -> Unit,
) {
    // These remembered states are initialised only on first composition. Later `Loaded` states do
    // not reset them, so they reflect the user's last tap rather than the server value.
    val invitationLink = remember { mutableStateOf(loaded.group.joinToken != null) }
    // A null `attributes` counts as not published, because the comparison with `true` is false for
    // null.
    val publicity = remember { mutableStateOf(loaded.group.attributes?.openGroup == true) }
    val muting = remember { mutableStateOf(loaded.muting) }
    val navigation = koinInject<EloNavigation>()
    // The returned flag is what the delete-history item sets to true. The lambda given here sends
    // `DeleteChatHistory` when that flow invokes it.
    val deleteChatHistory = rememberDeleteChatHistory(
        { onEvent(GroupSettingsViewModel.Event.DeleteChatHistory) },
    )
    // The stable string keys on each item below let the lazy list keep item state when sections
    // appear or disappear between states.
    LazyColumn(contentPadding = PaddingValues(top = 45.dp, bottom = 20.dp)) {
        // Picture
        if (!loaded.group.isPublic()) {
            // `showPictureOptions` is told whether an image already exists and returns a flag;
            // setting it to true from the header opens the options, and the chosen option is sent
            // as `ChangeGroupPicture`.
            item(key = "group_picture") {
                val showMenu = showPictureOptions(loaded.group.imageURL != null) {
                    onEvent(GroupSettingsViewModel.Event.ChangeGroupPicture(it))
                }
                GroupSettingsHeader(loaded) { showMenu.value = true }
            }
            // Name
            if (loaded.group.name != null) {
                // The item is emitted only when a name exists, and tapping it opens the update
                // screen prefilled with the current name.
                item(key = "group_name") {
                    GroupSettingsName(loaded, Modifier.padding(top = 18.dp)) {
                        navigation.navigate(
                            ScreenName.UpdateGroup,
                            UpdateGroupArgs.ChangeName(loaded.group.key, loaded.group.name.orEmpty())
                        )
                    }
                }
            }

            // Creation date
            loaded.group.creationDate?.let { date ->
                item(key = "group_created") {
                    // `date.time` is passed as the format argument of the "created" string; the
                    // line is centered and muted in the caption style.
                    Text(
                        text = stringResource(id = R.string.group_profile_created, date.time),
                        modifier = Modifier
                            .padding(start = 15.dp, end = 15.dp)
                            .fillMaxWidth(),
                        color = EloTheme.colors.neutralColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.caption,
                    )
                }
            }
            // Description
            if (loaded.isActorAdmin || loaded.group.description != null) {
                // Admins see the description item even when there is none, so they can add one.
                // `orEmpty` prefills the editor with an empty string in that case.
                item(key = "group_description") {
                    GroupSettingsDescription(loaded, Modifier.padding(top = 12.dp)) {
                        navigation.navigate(
                            ScreenName.UpdateGroup,
                            UpdateGroupArgs.ChangeDescription(loaded.group.key, loaded.group.description.orEmpty())
                        )
                    }
                }
            }

            // Admin settings
            if (loaded.isActorAdmin) {
                // Everything from this divider down to the invitation section is visible only to
                // admins; the heading is formatted with the group name, or an empty string when
                // unnamed.
                item(key = "about_divider") {
                    ListDivider(Modifier.fillMaxWidth().padding(vertical = 20.dp), stringResource(id = R.string.group_settings_headline, loaded.group.name.orEmpty()))
                }

                // Room language

                item(key = "room_language") {
                    // The label gets a second, smaller line with the current language only when
                    // one is set; otherwise it is just the action text.
                    LinkItem(
                        label = buildAnnotatedString {
                            append(stringResource(id = R.string.group_settings_change_language))
                            loaded.language?.let { lang ->
                                withStyle(style = EloTheme.typography.caption.toSpanStyle(color = EloTheme.colors.neutralDarkColor)) {
                                    append("\n")
                                    append(lang.displayLanguage)
                                }
                            }
                        },
                        onClick = {
                            navigation.navigate(ScreenName.ChangeGroupLanguage, loaded.group.key)
                        },
                    )
                }

                // Room game
                item(key = "change_room_game") {
                    // With no game constraint the item offers to add one; with one it shows the
                    // game's name and a tap removes it. The empty `action` leaves the trailing
                    // slot blank.
                    if (loaded.roomGame == null) {
                        LinkItem(stringResource(id = R.string.group_settings_constrain_game), onClick = {
                            onEvent(GroupSettingsViewModel.Event.ChangeRoomGame)
                        })
                    } else {
                        AbstractSettingsItem(
                            label = stringResource(id = R.string.group_settings_remove_game_constraint, loaded.roomGame.name),
                            onClick = {
                                onEvent(GroupSettingsViewModel.Event.RemoveRoomGame)
                            },
                            action = {},
                        )
                    }
                }
                // Invitation and publication settings live inside the admin block, so non-admins
                // never see these switches.
                invitationAndPublication(invitationLink, publicity, loaded.publishGroupDisabled, onEvent)
            }
        }
        // Chat & visibility
        chatAndVisibility(loaded, deleteChatHistory, muting, onEvent)

        // Misc
        if (!loaded.group.isPublic()) {
            // Leave and delete actions are offered only for non-public groups.
            misc(loaded, navigation)
        }
    }
}

/**
 * Adds the misc section: a divider and one centered row holding the leave and delete buttons, each
 * shown only when the state allows it. If both flags are false the padded row still renders,
 * empty.
 */
private fun LazyListScope.misc(
    loaded: GroupSettingsViewModel.State.Loaded,
    navigation: EloNavigation,
) {
    item(key = "misc_divider") {
        ListDivider(Modifier.fillMaxWidth(), stringResource(id = R.string.group_settings_misc))
    }
    item(key = "delete_leave_group") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top
        ) {
            if (loaded.canLeaveGroup) {
                // Leaving does not act directly; it navigates to the update screen with
                // `LeaveGroup`, which handles the rest.
                EloTextButton(
                    onClick = {
                        navigation.navigate(
                            ScreenName.UpdateGroup,
                            UpdateGroupArgs.LeaveGroup(loaded.group.key)
                        )
                    },
                    text = stringResource(id = R.string.group_settings_leave_group),
                    color = EloTheme.colors.warningColor2,
                )
            }
            if (loaded.canDeleteGroup) {
                // Deletion uses the same update screen, distinguished only by the `DeleteGroup`
                // argument.
                EloTextButton(
                    onClick = {
                        navigation.navigate(
                            ScreenName.UpdateGroup,
                            UpdateGroupArgs.DeleteGroup(loaded.group.key)
                        )
                    },
                    text = stringResource(id = R.string.group_settings_delete_group),
                    color = EloTheme.colors.warningColor2,
                )
            }
        }
    }
}

/**
 * Adds the chat and visibility section: pin toggle, delete chat history (non-public only) and the
 * three muting options. Muting uses the caller's remembered state so the selection moves on tap.
 */
private fun LazyListScope.chatAndVisibility(
    loaded: GroupSettingsViewModel.State.Loaded,
    deleteChatHistory: MutableState<Boolean>,
    muting: MutableState<GroupMuting>,
    onEvent: (GroupSettingsViewModel.Event) -> Unit,
) {
    item(key = "chat_and_visibility_divider") {
        ListDivider(Modifier.fillMaxWidth(), stringResource(id = R.string.group_settings_chat_and_visibility))
    }
    item(key = "pin_chat") {
        // Pinning keeps no local state. Label, icon and tint come from `isPinned`, and the tap
        // sends the negated value, so the item flips only when a new `Loaded` state arrives.
        AbstractSettingsItem(
            label = stringResource(id = if (loaded.group.isPinned) R.string.group_settings_unpin_room else R.string.group_settings_pin_room),
            action = {
                Icon(
                    painter = painterResource(
                        id = if (loaded.group.isPinned) {
                            // A pinned group shows the pin icon tinted with the primary color; an
                            // unpinned one shows the pin-off icon in the neutral color.
                            com.obledex.app.ui.assets.R.drawable.icon_pin
                        } else {
                            com.obledex.app.ui.assets.R.drawable.icon_pin_off
                        }
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (loaded.group.isPinned) {
                        EloTheme.colors.primaryColor
                    } else EloTheme.colors.neutralColor,
                )
            },
            onClick = { onEvent(GroupSettingsViewModel.Event.UpdatePin(!loaded.group.isPinned)) }
        )
    }
    if (!loaded.group.isPublic()) {
        item(key = "delete_chat_history") {
            // `busy` reflects `isDeletingChatHistory` while a deletion runs. The tap only raises
            // the flag from `rememberDeleteChatHistory`, and the event is sent by that flow, not
            // here.
            LinkItem(
                label = buildAnnotatedString {
                    append(stringResource(id = R.string.group_settings_delete_chat_history))
                    withStyle(style = EloTheme.typography.caption.toSpanStyle(color = EloTheme.colors.neutralDarkColor)) {
                        append("\n")
                        append(stringResource(id = R.string.group_chat_delete_chat_history_info))
                    }
                },
                busy = loaded.isDeletingChatHistory,
                onClick = {
                    deleteChatHistory.value = true
                },
            )
        }
    }

    // The three radio buttons form one exclusive group over `muting`. Each sets the local value
    // first, so the selection moves at once, then sends `UpdateMuting` with the same option.
    item(key = "notifications") {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            RadioButtonItem(
                label = buildAnnotatedString {
                    append(stringResource(id = R.string.group_settings_muted_forever))
                    withStyle(style = EloTheme.typography.caption.toSpanStyle(color = EloTheme.colors.neutralDarkColor)) {
                        append("\n")
                        // The "forever" option's subtitle is formatted with the actor's username.
                        append(
                            stringResource(
                                id = R.string.group_settings_muted_forever_except,
                                loaded.actor.username
                            )
                        )
                    }
                },
                selected = muting.value == GroupMuting.Forever,
                onClick = {
                    muting.value = GroupMuting.Forever
                    onEvent(GroupSettingsViewModel.Event.UpdateMuting(GroupMuting.Forever))
                }
            )
            RadioButtonItem(
                label = stringResource(id = R.string.group_settings_muted_until_end_of_day),
                selected = muting.value == GroupMuting.UntilEndOfDay,
                onClick = {
                    muting.value = GroupMuting.UntilEndOfDay
                    onEvent(GroupSettingsViewModel.Event.UpdateMuting(GroupMuting.UntilEndOfDay))
                }
            )
            RadioButtonItem(
                label = stringResource(id = R.string.group_settings_muted_none),
                selected = muting.value == GroupMuting.None,
                onClick = {
                    muting.value = GroupMuting.None
                    onEvent(GroupSettingsViewModel.Event.UpdateMuting(GroupMuting.None))
                }
            )
        }
    }
}

/**
 * Adds the admin-only invitation and publication section. Both switches write their local state
 * before sending the update event, like the muting options.
 */
private fun LazyListScope.invitationAndPublication(
    invitationLink: MutableState<Boolean>,
    publicity: MutableState<Boolean>,
    publishGroupDisabled: PublishGroupDisabled?,
    onEvent: (GroupSettingsViewModel.Event) -> Unit,
) {
    item(key = "invitation_and_publication_divider") {
        ListDivider(Modifier.fillMaxWidth(), stringResource(id = R.string.group_settings_invitation_and_publication))
    }

    item(key = "publicity") {
        // When `publishGroupDisabled` is non-null the switch is disabled, and its label gains a
        // caption line with the reason. For example, `LimitReached` with a limit of 3 formats the
        // limit string with 3.
        SwitchItem(
            label = buildAnnotatedString {
                append(stringResource(id = R.string.group_settings_publish_room))
                if (publishGroupDisabled != null) {
                    withStyle(style = EloTheme.typography.caption.toSpanStyle()) {
                        append("\n")
                        append(
                            when(publishGroupDisabled) {
                                PublishGroupDisabled.ActorNotVerified -> stringResource(R.string.group_settings_publish_actor_not_verified)
                                PublishGroupDisabled.ExperienceLevelTooLow -> stringResource(R.string.group_settings_publish_experience_level_too_low)
                                is PublishGroupDisabled.LimitReached -> stringResource(R.string.group_settings_publish_limit_reached, publishGroupDisabled.limit)
                            }
                        )
                    }
                }
            },
            checked = publicity.value,
            onClick = { value ->
                publicity.value = value
                onEvent(GroupSettingsViewModel.Event.UpdatePublicity(value))
            },
            enabled = publishGroupDisabled == null,
        )
    }

    item(key = "invitation_link") {
        // The switch starts from whether the group had a join token when the screen was first
        // composed.
        SwitchItem(
            stringResource(id = R.string.group_settings_invitation_link),
            checked = invitationLink.value,
            onClick = { value ->
                invitationLink.value = value
                onEvent(GroupSettingsViewModel.Event.UpdateInvitationLink(value))
            }
        )
    }

}
