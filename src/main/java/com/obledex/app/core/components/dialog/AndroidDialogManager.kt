/*
 * Keeps track of the one dialog screen currently held in state and exposes it as navigator state,
 * while opening and closing dialogs through the activity's dialog controller on the main
 * dispatcher. A MutableStateFlow holds the current DialogScreen. Showing a destination builds a
 * view model and lifecycle, publishes the screen and then shows the dialog, and the dialog's
 * dismissal callback tears them down again. onDialogShown and onDialogDismissed update the same
 * state from outside, matching by destination id. Non-suspending methods launch in the application
 * scope, while the suspend ones switch to Main and wait on controller callbacks.
 */
package com.obledex.app.core.components.dialog

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.android.widget.dialogcontainer.showDialog
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenViewModelFactory
import com.obledex.app.core.utils.tryDispose

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

internal class AndroidDialogManager() : KoinComponent, Navigator<DialogNavigatorState>, DialogManager {

    private val applicationScope: ApplicationScope = get()

    /**
     * Starts with no current screen; every read and write below goes through this flow's value.
     */
    private val state = MutableStateFlow(DialogNavigatorState(null))

    private val eloActivity: EloActivity by inject()

    override fun onDialogDismissed(destination: NavigationDestination) {
        val currentScreen = state.value.currentScreen
        // A dismissal for a destination that is not current is ignored, so with current id A a
        // dismissal of B changes nothing.
        if(currentScreen?.destination?.id != destination.id){
            return
        }
        currentScreen?.dispose()
        state.value = state.value.copy(null)
    }

    override fun onDialogShown(
        destination: NavigationDestination,
        isCancelable: Boolean
    ) {
        val currentScreen = state.value.currentScreen
        // If this id is already current, the existing screen is kept, including any view model set
        // by the show overload that builds one, instead of being replaced by a screen without it.
        if(currentScreen?.destination?.id == destination.id){
            return
        }

        val screen = DialogScreen(
            destination = destination,
            onBackInvoked = {
                if (isCancelable) {
                    applicationScope.launch(Dispatchers.Main) {
                        eloActivity.getDialogController()?.dismiss(destination)
                    }
                }
                true
            },
            isCancelable = isCancelable
        )

        state.value = state.value.copy(screen)
    }

    override val host = NavigationHost.Dialog

    override val currentState: DialogNavigatorState
        get() = state.value

    /**
     * The action is ignored, and every navigation becomes a show of the destination.
     */
    override fun navigate(
        destination: NavigationDestination,
        action: NavigationAction
    ) {
        show(destination)
    }

    /**
     * Always false, so pushing never changes dialog state.
     */
    override suspend fun pushBackStack(destination: NavigationDestination?): Boolean {
        return false
    }

    override suspend fun popBackStack(id: NavigationDestination.Id?): Boolean {
        val currentScreen = state.value.currentScreen ?: return false
        // Only the matching dialog is closed; a null id returns false unless the current screen's
        // id is also null.
        if(currentScreen.id != id){
            return false
        }
        dismiss(currentScreen.destination)
        return true
    }

    override suspend fun collect(collector: FlowCollector<DialogNavigatorState>): Nothing {
        state.collect(collector)
    }

    override fun show(dialog: AlertDialog) {
        applicationScope.launch(Dispatchers.Main) {
            // Without an activity context the dialog is silently dropped.
            val activity = eloActivity.context ?: return@launch
            val dialogController = eloActivity.getDialogController()
            dialogController?.showDialog(
                activity = activity,
                alertDialog = dialog
            )
        }
    }

    override suspend fun show(items: List<CharSequence>): Int? {
        return withContext(Dispatchers.Main) {
            // Null is returned when there is no context or controller; otherwise the controller
            // resumes the continuation with the chosen index.
            val activity = eloActivity.context ?: return@withContext null
            val dialogController = eloActivity.getDialogController() ?: return@withContext null

            suspendCancellableCoroutine {
                dialogController?.showDialog(
                    activity =  activity,
                    items = items,
                    callback = it
                )
            }
        }
    }

    override fun show(
        key: NavigationDestination,
        isCancelable: Boolean,
        onDismissed: () -> Unit
    ) {
        applicationScope.launch(Dispatchers.Main){
            // With no controller, onDismissed runs at once so the caller is not left waiting for a
            // dismissal that cannot come.
            val dialogController = eloActivity.getDialogController() ?: run {
                onDismissed.invoke()
                return@launch
            }

            val factory: ScreenViewModelFactory = get()
            // The lifecycle is a child of the application lifecycle and starts Resumed, since the
            // dialog is about to appear.
            val screenLifecycle = ScreenLifecycle(
                key = key.toString(),
                parentLifecycle = get<ApplicationLifecycle>(),
                initialState = EloLifecyle.State.Resumed,
            )

            // A null view model ends the call the same way as a missing controller.
            val viewModel = factory.create(
                key = key,
                lifecycle = screenLifecycle,
                null,
            ) ?: run {
                onDismissed.invoke()
                return@launch
            }

            val screen = DialogScreen(
                destination = key,
                onBackInvoked = {
                    viewModel.handleBack()
                },
                viewModel = viewModel,
                isCancelable = isCancelable,
                lifecycle = screenLifecycle
            )

            // State is published before the dialog is shown, so that a later onDialogShown for the
            // same id keeps this screen.
            state.value = state.value.copy(screen)

            dialogController.showDialog(
                key = key,
                viewModel = viewModel,
                isCancelable = isCancelable,
            ) {
                // Teardown order: the lifecycle is destroyed, then the view model is disposed,
                // then an unanswered result is marked.
                screenLifecycle.handleLifecycleEvent(EloLifecyle.Event.OnDestroy)
                tryDispose(viewModel)
                key.result?.let { result ->
                    if(result.value == NavigationResult.Initial){
                        result.value = NavigationResult.Nothing
                    }
                }
                val currentScreen = state.value.currentScreen
                // Identity check: state is cleared only if no other view model has replaced this
                // one in the meantime.
                if(currentScreen?.viewModel === viewModel){
                    state.value = state.value.copy(null)
                }
                onDismissed.invoke()
            }
        }
    }

    override suspend fun dismiss(key: NavigationDestination?) {
        withContext(Dispatchers.Main) {
            val dialogController = eloActivity.getDialogController() ?: return@withContext
            suspendCancellableCoroutine<Unit> {
                key?.let { id ->
                    dialogController.dismiss(key = id) {
                        // The isCompleted guard stops a second callback from resuming an already
                        // completed continuation, which would throw.
                        if (!it.isCompleted) it.resume(Unit)
                    }
                } ?: run {
                    dialogController.dismiss {
                        if (!it.isCompleted) it.resume(Unit)
                    }
                }
            }
        }
    }
}
