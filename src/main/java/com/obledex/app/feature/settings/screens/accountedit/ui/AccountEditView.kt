/*
 * Renders the account edit screen from an AccountEditBloc: it finds the bloc, collects its state
 * and draws a toolbar with a Save button, then either a loading indicator or the editable list.
 * User actions go back to the bloc as AccountEditEvent values through bloc::add. One-off events
 * from bloc.notifications become a snackbar or a dialog. Loaded lays out the avatar, name,
 * password, email, logout and delete items. Logout keeps its confirmation popup flag in local
 * Compose state instead of in the bloc.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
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
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.imePadding
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.accountedit.bloc.AccountEditBloc
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState.Busy
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
internal fun AccountEdit() {
    val params = emptyArray<Any>()
    // The navigation object comes from Koin's root scope. It is only used here to reach the
    // current screen's view model and to name that screen in the error below.
    val navigation: EloNavigation = GlobalContext.get().scopeRegistry.rootScope.get()
    val localViewModel = LocalViewModel.current
    // Prefer the view model provided locally, fall back to the one of the current screen
    val bloc: AccountEditBloc = remember(params) {
        // If neither a locally provided view model nor one on the current screen exists,
        // requireNotNull throws an IllegalArgumentException that names the current screen.
        val viewModel = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A view model that already is an AccountEditBloc is used directly. Any other one is cast
        // to NavigationViewModel and asked for the bloc with params spread as arguments. A view
        // model of some third type fails that cast with a ClassCastException.
        if (AccountEditBloc::class.isInstance(viewModel)) {
            viewModel as AccountEditBloc
        } else {
            (viewModel as NavigationViewModel).getViewModel(AccountEditBloc::class, *params)
        }
    }
    // Seeding with bloc.currentState gives the first frame a real state before the bloc emits
    // anything.
    val state by bloc.collectAsState(bloc.currentState)
    AccountEditContent(state, bloc::add)
    // Each notification event is drawn by AccountEditNotification together with a callback that
    // clears it.
    Notifications(bloc.notifications) { event, onCleared ->
        AccountEditNotification(event, onCleared, bloc::add)
    }
}

@Composable
private fun AccountEditContent(
    state: AccountEditState,
    onEvent: (AccountEditEvent) -> Unit = {},
) {
    val softwareKeyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The title slot is empty. The close icon sends NavigateBack, and the right slot holds
        // Save.
        Toolbar(
            titleFunction = { },
            leftButtonFunction = {
                ToolbarBackButton(iconId = com.obledex.app.ui.assets.R.drawable.icon_close, onClick = { onEvent(AccountEditEvent.NavigateBack) })
            },
            rightButtonFunction = {
                EloTextButton(
                    onClick = {
                        softwareKeyboard?.hide()
                        focusManager.clearFocus()
                        onEvent(AccountEditEvent.Save)
                    },
                    label = stringResource(com.obledex.app.ui.foundation.R.string.button_label_save),
                    fontColor = EloTheme.colors.primaryColor,
                    enabled = (state as? AccountEditState.Loaded)?.isSaveEnabled() == true,
                    progress = (state as? AccountEditState.Loaded)?.busy == Busy.Saving,
                )
            },
        )
        // Any state other than Loading or Loaded draws nothing below the toolbar.
        when (state) {
            AccountEditState.Loading -> Loading()
            is AccountEditState.Loaded -> Loaded(state, onEvent)
            else -> {}
        }
    }
}

@Composable
private fun AccountEditNotification(
    event: AccountEditEvent,
    onCleared: () -> Unit,
    onEvent: (AccountEditEvent) -> Unit = {},
) {
    // VerificationMailSent shows a snackbar and clears itself at once. SavedWithMailChanged keeps
    // its dialog up until it is dismissed. Every other event is cleared without drawing anything.
    when (event) {
        AccountEditEvent.VerificationMailSent -> {
            val snackbarManager = koinInject<SnackbarManager>()
            snackbarManager.show(stringResource(R.string.account_edit_verification_mail_sent))
            onCleared()
        }
        AccountEditEvent.SavedWithMailChanged -> {
            // The lambdas are remembered and keyed on their callbacks, so the dialog gets the same
            // instances on each recomposition unless a callback changes.
            val onResend = remember(onEvent) { { onEvent(AccountEditEvent.ResendVerificationMail) } }
            val onDismiss = remember(onCleared) { { onCleared() } }
            EmailNotVerifiedDialog(
                variant = EmailNotVerifiedVariant.Verify,
                onResendVerificationMail = onResend,
                onDismiss = onDismiss,
            )
        }
        else -> onCleared()
    }
}

@Composable
private fun Loaded(state: AccountEditState.Loaded, onEvent: (AccountEditEvent) -> Unit) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val softwareKeyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // The bottom padding adds imePadding(), so the last items can still be scrolled above the
    // software keyboard.
    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(bottom = 30.dp + imePadding())) {
        item(key = "actor_avatar") {
            ActorAvatar(avatar = state.avatar)
            // The previous avatars list is shown only when previousAvatars is non-null and no item
            // is waiting to be removed (itemToRemove is null).
            if (state.previousAvatars != null && state.itemToRemove == null)
                AvatarList(
                    state = state.copy(previousAvatars = state.previousAvatars),
                    onSelectAvatar = { onEvent(AccountEditEvent.SelectAvatar(it)) },
                    onRemoveAvatar = { onEvent(AccountEditEvent.RemoveAvatar(it)) },
                )
        }
        item(key = "actor_name") {
            // The name field is disabled while displayNameLoading is non-null. Submitting it moves
            // focus to the next focusable field.
            ActorName(
                text = state.displayName,
                enabled = state.displayNameLoading == null,
                requestFocus = false,
                onChange = { onEvent(AccountEditEvent.DisplayNameChanged(it)) },
                onInputFocus = { coroutineScope.launch { listState.scrollToItem(0) } },
                onSubmit = { focusManager.moveFocus(FocusDirection.Next) },
            )
        }
        // Focusing the password scrolls to index 1, the name item. Submitting it only hides the
        // keyboard.
        item(key = "actor_password") {
            ActorPassword(
                password = state.password,
                requestFocus = false,
                onChange = { onEvent(AccountEditEvent.PasswordChanged(it)) },
                onSubmit = {
                    softwareKeyboard?.hide()
                },
                onInputFocus = { coroutineScope.launch { listState.scrollToItem(1) } },
            )
        }
        // This divider and the one below have no key, so Compose tracks them by position.
        item {
            Box(Modifier
                .fillParentMaxWidth()
                .height(1.dp)
                .background(EloTheme.colors.disabledPrimaryColor))
        }
        // Focusing the email scrolls to index 2, the password item.
        item(key = "actor_email") {
            ActorEmail(
                requestFocus = false,
                email = state.email,
                emailNotVerified = !state.emailVerified,
                removeVerifiedFlag = state.originalEmail != state.email,
                onChange = { onEvent(AccountEditEvent.EmailChanged(it)) },
                onInputFocus = { coroutineScope.launch { listState.scrollToItem(2) } },
            )
        }
        item {
            Box(Modifier
                .fillParentMaxWidth()
                .height(1.dp)
                .background(EloTheme.colors.disabledPrimaryColor))
        }
        item(key = "logout") {
            // The logout label text comes from nicknameForLogoutText, and the button is busy only
            // while busy is LoggingOut.
            Logout(nicknameForLogoutText(state.nickname, state.registrationType), state.registrationType, state.busy == Busy.LoggingOut, onEvent)
        }
        item("delete_account") {
            // Unlike Logout, the delete confirmation is controlled by showDeleteAccountPopup in
            // the bloc state.
            DeleteAccount(busy = state.busy == Busy.DeletingAccount, showPopup = state.showDeleteAccountPopup, onEvent = onEvent)
        }
    }
}

@Composable
internal fun LazyItemScope.Logout(nickname: String, registrationType: RegistrationType, busy: Boolean, onEvent: (AccountEditEvent) -> Unit) {
    // The popup flag lives in this item's composition. If the item is scrolled out and disposed,
    // the flag resets to false.
    val showPopup = remember { mutableStateOf(false) }
    if (showPopup.value)
        // Dismissing the dialog only clears the local flag. The text part also receives showPopup
        // and busy, and the buttons receive onEvent and busy, so the bloc can be driven from
        // inside the dialog.
        EloDialog(onDismiss = remember { { showPopup.value = false } }) {
            DialogContent(
                { },
                title = { logoutDialogTitle(registrationType, nickname) },
                text = { logoutDialogText(busy = busy, showPopup = showPopup) },
                buttons = { logoutDialogButtons(onEvent, busy) },
            )
        }

    Row(Modifier
        .fillParentMaxWidth()
        .padding(top = 30.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        // Tapping the button only opens the confirmation popup. No event reaches the bloc until
        // the dialog's buttons are used.
        EloTextButton(onClick = remember { { showPopup.value = true } }, label = stringResource(R.string.settings_edit_logout), fontColor = EloTheme.colors.warningColor2)
    }
}
