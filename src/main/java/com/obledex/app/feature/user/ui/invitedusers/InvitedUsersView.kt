/*
 * Renders the users invited by a given user inside a BLoC-driven compose view. While the state is
 * Loading it shows a spinner. Once Loaded it shows a headline and then a lazy list of rows
 * separated by dividers. Each row opens the invited user's profile through navigation in a
 * coroutine. When the state marks the viewer as the actor, a delete button stores that user in a
 * shared MutableState, which makes Content show a confirmation dialog; confirming sends RemoveUser
 * back through onEvent, and either button clears that state to close the dialog.
 */
package com.obledex.app.feature.user.ui.invitedusers

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.MutableState
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.invitedusers.InvitedUsersViewModel.Event
import com.obledex.app.feature.user.ui.invitedusers.InvitedUsersViewModel.State

import org.koin.core.component.get

/**
 * Draws only from the State it is given and reports removals as Event.RemoveUser through onEvent;
 * beyond the remembered dialog target it keeps no state of its own.
 */
class InvitedUsersView(
    context: Context,
) : AbstractBlocComposeView<State, Event>(context) {
    @Composable
    override fun Content(state: State) {
        EloTheme {
            // Loading is matched by equality and Loaded by type, so a state that is neither
            // renders nothing inside the theme.
            if (state == State.Loading) {
                Loading()
            } else if (state is State.Loaded) {
                // Children that set no color of their own take the theme's content color.
                CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The actor sees a fixed headline; anyone else sees one formatted with the
                        // list owner's username.
                        Text(
                            text = if (state.isActor) stringResource(R.string.invited_users_headline_actor) else stringResource(
                                R.string.invited_users_headline,
                                state.user.username
                            ),
                            modifier = Modifier.padding(top = 45.dp),
                            style = EloTheme.typography.subtitle1
                        )
                        // Fetched from Koin here and passed to each row, whose click handler calls
                        // navigate inside the remembered scope.
                        val navigation = get<EloNavigation>()
                        // Remembered so the same scope survives recompositions; it is cancelled
                        // when this composable leaves the composition.
                        val scope = rememberCoroutineScope()
                        ProvideOnlineStatus {
                            // User whose removal is awaiting confirmation, or null when no dialog is shown
                            val deleteConfirmationDialog = remember { mutableStateOf<User?>(null) }
                            // The dialog is composed only while a user is set; its dismiss
                            // callback resets the target to null, which removes it again.
                            deleteConfirmationDialog.value?.let {
                                DeleteConfirmationDialog(
                                    it,
                                    { user -> onEvent(Event.RemoveUser(user)) },
                                    { deleteConfirmationDialog.value = null }
                                )
                            }
                            LazyColumn {
                                // Each user adds two items, the row and a divider, so three users
                                // give six items ending with a divider; an empty list shows only
                                // the headline.
                                state.invitedUsers.forEach {
                                    item { InvitedUser(it, state, navigation, deleteConfirmationDialog, scope) }
                                    item { Divider() }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One invited user: tapping the row opens the user's profile; on the actor's own list a delete
 * button asks to remove the user.
 */
@Composable
private fun InvitedUser(
    user: User,
    state: State.Loaded,
    navigation: EloNavigation,
    deleteConfirmationDialog: MutableState<User?>,
    scope: CoroutineScope,
) {
    // clickable comes before padding in the chain, so the whole padded row area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { scope.launch { navigation.navigate(navigation.userProfile(user.userId)) } }
            .padding(horizontal = 15.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(user, Modifier.size(48.dp))
        // weight(1f) lets the name take the remaining width, which pushes the delete button to the
        // row's end.
        Text(
            text = user.username,
            modifier = Modifier
                .padding(start = 15.dp)
                .weight(1f),
            style = EloTheme.typography.subtitle1,
        )
        // Tapping only records the user as the dialog target; nothing is removed until the dialog
        // is confirmed.
        if (state.isActor) {
            EloIconButton(
                onClick = { deleteConfirmationDialog.value = user },
                content = { ComposableSingletonsInvitedUsersViewKt.`lambda$1495092377`() },
            )
        }
    }
}

/**
 * The boolean passed to the DialogContent callback is true when the positive button was chosen and
 * false for the negative one.
 */
@Composable
private fun DeleteConfirmationDialog(
    user: User,
    onConfirm: (User) -> Unit,
    onDismissRequest: () -> Unit,
) = EloDialog(onDismissRequest = onDismissRequest) {
    DialogContent(
        title = stringResource(R.string.invited_users_delete_confirmation_dialog_title),
        message = stringResource(R.string.invited_users_delete_confirmation_dialog_message, user.username),
        negativeButton = stringResource(com.obledex.app.ui.foundation.R.string.button_label_cancel),
        positiveButton = stringResource(com.obledex.app.ui.foundation.R.string.button_label_yes),
        positiveButtonColor = EloTheme.colors.warningColor2,
    ) { confirm ->
        if (confirm) {
            // Only the positive choice reaches onConfirm and so sends the removal event.
            onConfirm(user)
        }
        // Runs on both paths, so the dialog closes whichever button was pressed and the caller's
        // target is cleared after any confirmation.
        onDismissRequest()
    }
}
