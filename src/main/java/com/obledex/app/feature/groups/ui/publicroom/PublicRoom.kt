/*
 * Shows a public group room: a header with the group name, an overflow menu and an optional
 * description, then a body picked from the view model's state. The body is a loading view, an
 * error view, or a read-only chat with a join bar under it. The PublicRoomViewModel is resolved
 * inside a remember block, and its state flow drives every part of the screen. User actions go
 * back through handleEvent as Join, ReportGroup or DeleteGroup events. Menu and dialog visibility
 * live in local Compose state, and PublicRoomLoaded shows the chat only when the loaded state
 * carries a group chat state.
 */
package com.obledex.app.feature.groups.ui.publicroom

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.ui.ChatUiConfig
import com.obledex.app.chat.ui.ChatUi
import com.obledex.app.chat.ui.ProvideChatTheme
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.buttons.EloIconButton
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenu
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuTextItem
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.domain.models.ReportGroupReason

import org.koin.core.context.GlobalContext

@Composable
fun PublicRoom() {
    // Spread as the varargs of getViewModel and used as the remember key; it is empty, so no extra
    // arguments reach view model creation.
    val parameters = emptyArray<Any?>()
    // The navigation object is read from the global Koin container on every composition; its
    // current screen is only consulted when no local view model is provided.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Prefer the locally provided view model, fall back to the current screen's one
    val model = remember(parameters) {
        val screenViewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // With neither a local nor a screen view model, requireNotNull throws
        // IllegalArgumentException, and the message includes the current screen's name.
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A provided PublicRoomViewModel is used as is; anything else is cast to
        // NavigationViewModel, so a view model of a third type fails with ClassCastException.
        if (screenViewModel is PublicRoomViewModel) {
            screenViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(PublicRoomViewModel::class, *parameters)
        }
    }
    // collectAsState makes every new state emission recompose the whole screen.
    val state = model.state.collectAsState().value

    // Null while Loading or Error, so the header shows an empty title, no description and no Join
    // menu item until data arrives.
    val loaded = state as? PublicRoomViewModel.State.Loaded

    val group = loaded?.group

    Column(modifier = Modifier.fillMaxWidth()) {
        EloSurface(elevation = 10.dp) {
            Column(Modifier.padding(top = 30.dp, bottom = 20.dp)) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A fixed 36dp gap on the start side; the title takes all the remaining width
                    // between it and the menu button.
                    Spacer(modifier = Modifier.width(36.dp))

                    Text(
                        modifier = Modifier.weight(1f),
                        text = group?.name.orEmpty(),
                        style = EloTheme.typography.subtitle1,
                        textAlign = TextAlign.Center,
                    )

                    // Remembered so the open or closed state of the menu survives recomposition;
                    // it is reset by dismissal and by each item's click.
                    val menuShowing = remember { mutableStateOf(false) }

                    // showDialog returns a boolean state that controls visibility; the Report menu
                    // item sets it to true, and onDismiss sets it back to false.
                    val reportDialogState = showDialog { dialogState ->
                        ReportGroupDialogContent(
                            onReport = remember(model) {{ reason: ReportGroupReason ->
                                model.handleEvent(
                                    PublicRoomViewModel.Event.ReportGroup(reason)
                                )
                            }},
                            onDismiss = remember(dialogState) {{
                                dialogState.value = false
                            }}
                        )
                    }

                    // Back press and outside taps cannot close this dialog, so it only closes
                    // through onDismiss. The content reads deleting from the latest loaded state
                    // to show progress.
                    val deleteDialogState = showDialog(properties = DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    )) { dialogState ->
                        val deleting = loaded?.deleting == true
                        DeleteGroupDialogContent(
                            deleting = deleting,
                            onDelete = remember(model) {{
                                model.handleEvent(
                                    PublicRoomViewModel.Event.DeleteGroup
                                )
                            }},
                            onDismiss = remember(dialogState) {{
                                dialogState.value = false
                            }}
                        )
                    }

                    if (menuShowing.value) {
                        DropdownMenu(
                            onDismissRequest = { menuShowing.value = false }) {

                            // group is only non-null when state is Loaded, so the cast holds; Join
                            // is hidden while a join limit is set in disabled.
                            if (group != null && (state as PublicRoomViewModel.State.Loaded).disabled == null) {
                                DropdownMenuTextItem(
                                    text = stringResource(R.string.public_room_join),
                                    onClick = {
                                        model.handleEvent(PublicRoomViewModel.Event.Join)

                                        menuShowing.value = false
                                    }
                                )
                            }

                            // Report and Delete are drawn in the warning colour by overriding
                            // LocalContentColor for this block only; Join above keeps the default
                            // colour.
                            CompositionLocalProvider(LocalContentColor provides EloTheme.colors.warningColor2) {
                                DropdownMenuTextItem(
                                    text = stringResource(R.string.public_room_report),
                                    onClick = {
                                        menuShowing.value = false
                                        reportDialogState.value = true
                                    }
                                )

                                // Delete is offered only when the loaded state says the current
                                // actor can delete the group; Loading and Error never show it.
                                if (state is PublicRoomViewModel.State.Loaded && (state as PublicRoomViewModel.State.Loaded).actorCanDeleteGroup) {
                                    DropdownMenuTextItem(
                                        text = stringResource(R.string.public_room_delete),
                                        onClick = {
                                            menuShowing.value = false
                                            deleteDialogState.value = true
                                        }
                                    )
                                }
                            }
                        }
                    }

                    // Only opens the menu; the menu's onDismissRequest and the item clicks close
                    // it.
                    EloIconButton(onClick = { menuShowing.value = true }) {
                        Icon(
                            imageVector = Icons.Filled.MoreVert,
                            contentDescription = null
                        )
                    }
                }

                group?.description?.let {
                    // Shown only when the loaded group has a non-null description.
                    Text(
                        modifier = Modifier
                            .padding(
                                start = 30.dp,
                                top = 15.dp,
                                end = 30.dp
                            )
                            .fillMaxWidth(),
                        text = it,
                        style = EloTheme.typography.caption,
                        textAlign = TextAlign.Center,
                        color = EloTheme.colors.neutralColor,
                    )
                }
            }
        }

        // Binding currentState lets the Loaded branch read disabled and joining through a smart
        // cast.
        when(val currentState = state) {
            // weight(1f) lets the body fill the height left under the header in each branch.
            PublicRoomViewModel.State.Loading -> Loading(Modifier.weight(1f))
            PublicRoomViewModel.State.Error -> {
                Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    DefaultErrorState(Modifier.align(Alignment.Center))
                }
            }
            is PublicRoomViewModel.State.Loaded -> ProvideChatTheme {
                // The chat content and join bar are composed inside the chat theme and online
                // status providers.
                ProvideOnlineStatus {
                    PublicRoomLoaded(model, currentState, Modifier.fillMaxWidth().weight(1f))

                    EloSurface(modifier = Modifier.fillMaxWidth(), elevation = 10.dp) {
                        Column(modifier = Modifier.align(Alignment.Center).padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // The bar repeats the Join action from the menu with the same enable
                            // rule, and its spinner runs while joining is true.
                            EloButton(
                                text = stringResource(R.string.public_room_join),
                                onClick = remember(model) {
                                    { model.handleEvent(PublicRoomViewModel.Event.Join) }
                                },
                                enabled = group != null && currentState.disabled == null,
                                spinning = currentState.joining,
                            )

                            // disabled carries a limit that is formatted into the message; a limit
                            // of 50, for example, is passed as the format argument of
                            // public_room_limit_reached.
                            if (currentState.disabled != null) {
                                Text(
                                    modifier = Modifier
                                        .padding(top = 6.dp)
                                        .padding(horizontal = 24.dp),
                                    text = stringResource(
                                        R.string.public_room_limit_reached,
                                        currentState.disabled.limit
                                    ),
                                    style = EloTheme.typography.caption,
                                    textAlign = TextAlign.Center,
                                    color = EloTheme.colors.neutralDarkColor
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PublicRoomLoaded(
    model: PublicRoomViewModel,
    state: PublicRoomViewModel.State.Loaded,
    modifier: Modifier = Modifier,
) {
    // A Loaded state can still lack a chat, for example before any chat data exists for the group.
    val groupChatState = state.groupChatState

    if (groupChatState != null) {
        // Remembered without keys, so the config is built once per composition of this function.
        // The chat is read only: the join bar below takes the place of the message input.
        val chatConfig = remember {
            ChatUiConfig<PublicRoomViewModel.State.Loaded>(
                emptyState = {},
                sendMessageVisible = false,
                readOnly = true,
            )
        }

        // onEvent drops every ChatEvent, so interactions inside the chat never reach the view
        // model.
        ChatUi(
            state = state,
            chatState = groupChatState.chat,
            uiConfig = chatConfig,
            onEvent = remember {
                { _: ChatEvent -> }
            },
            modifier = modifier,
        )
    } else {
        // The passed modifier already has the weight from the caller, so the empty state centres
        // within the same area the chat would fill.
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            EmptyStateView(headline = stringResource(R.string.public_room_empty_chat_headline), null, uri = EloEmptyStateUris.chat)
        }
    }
}
