/*
 * Builds the account-edit settings screen in Compose and drives it from an AccountEditBloc.
 * AccountEdit finds the bloc, collects its state and renders it. It sends every user action back
 * to the bloc as an AccountEditEvent through bloc.add. AccountEditContent draws a toolbar with
 * close and save actions, then shows either a loading indicator or the Loaded list. That list
 * holds the avatar, username, password, email, logout and delete-account rows. One-off
 * notifications from the bloc appear as a snackbar or a dialog, and each is acknowledged through
 * its onCleared callback.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.ToolbarBackButton
import com.obledex.app.compose.ui.imePadding
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.feature.settings.AccountEditAction
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditBloc
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.feature.settings.R as SettingsR

import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun AccountEdit() {
    // Empty parameter list: it serves as the remember key and is spread into getViewModel, so the
    // bloc is requested with no extra arguments.
    val parameters = emptyArray<Any?>()
    // The navigation object comes straight from Koin's global context on each composition rather
    // than through koinInject.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Take the bloc from the local view model or from the current screen's navigation view model
    val bloc = remember(parameters) {
        // A view model supplied through LocalViewModel takes priority, and the current screen's
        // view model is only the fallback.
        val viewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException with the
        // current screen's name, which may be null.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A view model that is already the bloc is used as is. Any other view model is cast to
        // NavigationViewModel and asked for the bloc, so an object of another type fails with
        // ClassCastException.
        if (AccountEditBloc::class.isInstance(viewModel)) {
            viewModel as AccountEditBloc
        } else {
            (viewModel as NavigationViewModel).getViewModel(AccountEditBloc::class, *parameters)
        }
    }
    // Seeding with bloc.currentState makes the first frame show the bloc's present state instead
    // of waiting for an emission.
    val state by bloc.collectAsState(bloc.currentState)

    AccountEditContent(state, onEvent = { bloc.add(it) })

    // Notifications are a separate stream from state, and each one is rendered by
    // AccountEditNotification until its onCleared is called.
    Notifications(bloc.notifications) { notification, onCleared ->
        AccountEditNotification(notification = notification, onCleared = onCleared, onEvent = { bloc.add(it) })
    }
}

@Composable
private fun AccountEditContent(
    state: AccountEditState,
    onEvent: (AccountEditEvent) -> Unit = {},
) {
    // Only the Save action uses the keyboard controller and focus manager, to dismiss the IME
    // after dispatching the event.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The toolbar has no title content: Close sits in the leading slot and Save in the
        // trailing slot.
        Toolbar(
            content = { },
            leading = {
                ToolbarBackButton(R.drawable.icon_close) { onEvent(AccountEditEvent.CloseClicked) }
            },
            trailing = {
                EloTextButton(
                    onClick = {
                        onEvent(AccountEditEvent.Save)
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    },
                    text =
                        stringResource(FoundationR.string.button_label_save),
                    color = EloTheme.colors.primaryColor,
                    enabled = state is AccountEditState.Loaded && state.isSaveEnabled,
                    busy = state is AccountEditState.Loaded && state.busy == AccountEditState.Busy.Saving,
                )
            },
        )
        // While the state is Loading, only the spinner appears under the toolbar, and Save stays
        // disabled because both of its checks require Loaded.
        when (state) {
            AccountEditState.Loading -> {
                Loading()
            }

            is AccountEditState.Loaded -> {
                Loaded(state, onEvent)
            }
        }
    }
}

@Composable
private fun AccountEditNotification(
    notification: AccountEditEvent,
    onCleared: () -> Unit,
    onEvent: (AccountEditEvent) -> Unit = {},
) {
    // A snackbar notification is cleared straight after it is shown. The mail-changed dialog is
    // cleared only when dismissed, so Resend can be pressed several times without clearing it.
    when (notification) {
        AccountEditEvent.VerificationMailSent -> {
            // SnackbarManager is resolved from Koin inside composition, and show is called
            // directly in this branch.
            val snackbarManager = koinInject<SnackbarManager>()
            snackbarManager.show(stringResource(SettingsR.string.account_edit_verification_mail_sent))
            onCleared()
        }

        AccountEditEvent.SavedWithMailChanged -> {
            EmailNotVerifiedDialog(
                variant = EmailNotVerifiedVariant.Verify,
                onResend = { onEvent(AccountEditEvent.ResendVerificationMail) },
                onDismissRequest = { onCleared() },
            )
        }

        else -> {
            // Any other event arriving as a notification is acknowledged without showing anything.
            onCleared()
        }
    }
}

@Composable
private fun Loaded(
    state: AccountEditState.Loaded,
    onEvent: (AccountEditEvent) -> Unit,
) {
    // This list state is shared by the focus callbacks below to scroll a focused field to the top
    // of the list.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 30.dp + imePadding()),
    ) {
        item(key = "actor_avatar") {
            ActorAvatar(
                state.actorUser,
                state.profilePictureFile,
                state.defaultAvatarUrl,
                onEvent,
                Modifier.fillParentMaxWidth().padding(top = 15.dp),
            )
        }
        // Each focus callback scrolls to a fixed index. The order is avatar 0, name 1, password 2,
        // divider 3, email 4, so adding or reordering items means updating those numbers.
        item(key = "actor_name") {
            ActorName(
                state.username,
                state.usernameValidation,
                { onEvent(AccountEditEvent.UsernameChanged(it)) },
                Modifier.fillParentMaxWidth().padding(top = 15.dp),
                {
                    // Only gaining focus triggers a scroll, and losing focus leaves the list where
                    // it is.
                    if (it.hasFocus) {
                        coroutineScope.launch { listState.animateScrollToItem(1) }
                    }
                },
                TabMovesFocusDownKeyHandler(focusManager),
            )
        }
        item(key = "actor_password") {
            ActorPassword(
                state.password,
                state.passwordValidation,
                { onEvent(AccountEditEvent.PasswordChanged(it)) },
                Modifier.fillParentMaxWidth().padding(top = 15.dp),
                {
                    if (it.hasFocus) {
                        coroutineScope.launch { listState.animateScrollToItem(2) }
                    }
                },
                // Enter saves only when saving is allowed, matching the toolbar button's enabled
                // check.
                SaveOnEnterKeyHandler(state, onEvent, keyboardController),
            )
        }
        // This unkeyed divider still takes an index, index 3, which is why the email row scrolls
        // to index 4.
        item {
            Divider()
        }
        item(key = "actor_email") {
            ActorEmail(
                state.emailChanged,
                state.mailAddress.address,
                state.currentMailAddress,
                state.emailValidation,
                state.action == AccountEditAction.EditEmailAddress,
                onEvent,
                Modifier.fillParentMaxWidth().padding(top = 15.dp),
                {
                    if (it.hasFocus) {
                        coroutineScope.launch { listState.animateScrollToItem(4) }
                    }
                },
            )
        }
        item {
            Divider()
        }
        // Logout and delete account fade out while there are unsaved edits, that is while
        // isSaveEnabled is true, and fade back in once nothing is pending.
        item(key = "logout") {
            AnimatedVisibility(
                visible = !state.isSaveEnabled,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // Logout's OK button shows progress only while the bloc reports the LoggingOut
                // busy state.
                Logout(
                    nickname = state.actorUser.nickname,
                    registrationType = state.authenticationType,
                    busy = state.busy == AccountEditState.Busy.LoggingOut,
                    onEvent = onEvent,
                )
            }
        }
        item(key = "delete_account") {
            AnimatedVisibility(
                visible = !state.isSaveEnabled,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // Only a busy flag is passed here: true while the bloc is deleting the account.
                DeleteAccount(
                    state.busy == AccountEditState.Busy.DeletingAccount,
                    onEvent,
                )
            }
        }
    }
}

@Composable
private fun LazyItemScope.Logout(
    nickname: String,
    registrationType: RegistrationType,
    busy: Boolean,
    onEvent: (AccountEditEvent) -> Unit,
) {
    // The confirmation dialog's visibility is local to this item, kept across recompositions by
    // remember and unknown to the bloc.
    var showDialog by remember { mutableStateOf(false) }

    if (showDialog) {
        // Dismissing the dialog from outside only hides it and sends no event.
        EloDialog({ showDialog = false }) {
            DialogContent(
                { Text(stringResource(SettingsR.string.settings_edit_logout)) },
                {
                    Text(
                        stringResource(
                            if (registrationType == RegistrationType.Password) {
                                SettingsR.string.settings_edit_logout_question
                            } else {
                                SettingsR.string.settings_edit_logout_question_facebook
                            },
                            nickname,
                        ),
                    )
                },
                {
                    // Cancel is disabled while logout is in progress, so the dialog cannot be
                    // backed out of mid-request through this button.
                    EloTextButton(
                        onClick = { showDialog = false },
                        text = stringResource(FoundationR.string.button_label_cancel),
                        color = EloTheme.colors.primaryColor,
                        enabled = !busy,
                    )
                },
                {
                    // OK only dispatches Logout and does not reset showDialog, so the dialog stays
                    // open with its busy indicator while the bloc works.
                    EloTextButton(
                        onClick = { onEvent(AccountEditEvent.Logout) },
                        text = stringResource(FoundationR.string.button_label_ok),
                        color = EloTheme.colors.primaryColor,
                        busy = busy,
                    )
                },
            )
        }
    }

    Row(
        modifier = Modifier.fillParentMaxWidth().padding(top = 30.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        // Tapping the warning-coloured button only opens the confirmation, and nothing is sent to
        // the bloc until OK is pressed.
        EloTextButton(
            onClick = { showDialog = true },
            text = stringResource(SettingsR.string.settings_edit_logout),
            color = EloTheme.colors.warningColor2,
        )
    }
}
