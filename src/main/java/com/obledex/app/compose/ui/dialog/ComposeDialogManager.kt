/*
 * Shows alert dialogs by turning each one into a navigation destination on the dialog host instead
 * of opening a platform window. ComposeDialogManager.show packs a composable that renders the
 * dialog into the destination and asks the navigator to open it. That composable looks up a
 * NavigationViewModel and builds a DialogInterface whose cancel and dismiss both navigate back
 * from that model's destination. Button clicks reach that interface, and the dialog's onDismiss
 * callback runs when the composable leaves the composition.
 */
package com.obledex.app.compose.ui.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.dialog.AlertDialog
import com.obledex.app.core.components.dialog.DialogButton
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

class ComposeDialogManager(
    private val navigator: EloNavigation,
    override val context: Context
) : DialogManager {

    override fun show(dialog: AlertDialog) {
        // The dialog's content travels as a composable lambda inside DialogArgs, so the dialog
        // host draws it, and isCancelable = true lets the dialog be cancelled.
        val destination = NavigationDestination(
            host = NavigationHost.Dialog,
            screenName = ScreenName.Dialog,
            args = DialogArgs(
                content = {
                    AlertDialog(dialog)
                },
                properties = DialogProperties()
            ),
            options = NavigationOptions.Dialog(isCancelable = true)
        )
        navigator.navigate(destination)
    }
}

@Composable
private fun AlertDialog(dialog: AlertDialog) {
    val navigator: EloNavigation = koinInject()
    val parameters = emptyArray<Any?>()
    // This navigator comes straight from Koin's global context; its current screen supplies the
    // fallback view model and the screen name in the error message.
    val rootNavigator: EloNavigation = GlobalContext.get().get()
    val localViewModel: Any? = LocalViewModel.current
    val model: NavigationViewModel = remember(parameters) {
        // Without a locally provided view model, use the one of the current screen
        val owner = localViewModel
            ?: rootNavigator.navigatorController.state.value.currentScreen?.viewModel
        // If neither the local provider nor the current screen yields a view model, this throws
        // IllegalArgumentException naming the current screen.
        requireNotNull(owner) {
            "no view model associated with screen ${rootNavigator.navigatorController.state.value.currentScreen?.name}"
        }
        if (NavigationViewModel::class.isInstance(owner)) {
            owner as NavigationViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
        }
    }

    // cancel and dismiss do the same thing here, popping back from the view model's destination,
    // so every way of closing leaves the dialog through navigation.
    val dialogInterface = object : DialogInterface {
        override fun cancel() {
            navigator.goBack(model.destination)
        }

        override fun dismiss() {
            navigator.goBack(model.destination)
        }
    }

    // A missing button gives a null slot, so DialogContent receives no composable for it.
    val positiveButtonContent: (@Composable () -> Unit)? = dialog.positiveButton?.let { button ->
        { Button(button, dialogInterface) }
    }
    val negativeButtonContent: (@Composable () -> Unit)? = dialog.negativeButton?.let { button ->
        { Button(button, dialogInterface) }
    }

    DialogContent(
        title = {
            dialog.title?.toString()?.let { Text(it) }
        },
        message = {
            dialog.message?.toString()?.let { Text(it) }
        },
        negativeButton = negativeButtonContent,
        positiveButton = positiveButtonContent,
    )

    // onDispose runs when the dialog leaves the composition, for example after goBack removes it.
    // Because onDismiss is the effect key, it also runs when that reference changes.
    DisposableEffect(dialog.onDismiss) {
        onDispose {
            dialog.onDismiss?.invoke()
        }
    }
}

@Composable
private fun Button(button: DialogButton, dialogInterface: DialogInterface) {
    // isActionButton only picks a filled button or a text button; both handle clicks the same way.
    if (button.isActionButton) {
        EloButton(
            text = button.label.toString(),
            onClick = {
                val listener = button.listener
                if (listener != null) {
                    // A listener takes over closing: it receives dialogInterface and must call
                    // dismiss or cancel itself for the dialog to go away.
                    listener(dialogInterface)
                } else {
                    dialogInterface.dismiss()
                }
            }
        )
    } else {
        EloTextButton(
            onClick = {
                val listener = button.listener
                if (listener != null) {
                    listener(dialogInterface)
                } else {
                    dialogInterface.dismiss()
                }
            },
            text = button.label.toString(),
            color = EloTheme.colors.contentColor
        )
    }
}
