/*
 * Turns the pool match held in a bloc's state into an on-screen notification and keeps the two in
 * step. Assigning viewModel hands the bloc to a BlocDelegate, which drives a ModelWatcher bound to
 * the lifecycle owner's lifecycle. The watcher calls updateNotification with the state's
 * poolMatch: null clears the shown notification, and a value replaces it with a new view backed by
 * a child bloc. Dismissal disposes that child bloc and reports NotificationDismissed to the parent
 * bloc, while the view's finish callback clears the notification, after an error dialog when it
 * fails. dispose drops the bloc and notification references.
 */
package com.obledex.app.notifications.poolmatch

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.business.notifications.poolmatch.PoolMatchNotification
import com.obledex.app.business.notifications.poolmatch.PoolMatchNotificationsBloc
import com.obledex.app.business.notifications.poolmatch.PoolMatchNotificationsEvent
import com.obledex.app.business.notifications.poolmatch.PoolMatchNotificationsState
import com.obledex.app.core.android.bloc.BlocDelegate
import com.obledex.app.core.android.widget.dialogcontainer.showErrorDialog
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.components.dialog.DialogController
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.notification.DefaultNotificationController
import com.obledex.app.core.components.notification.DismissAction
import com.obledex.app.core.components.notification.Notification
import com.obledex.app.core.components.notification.NotificationFilterResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent

class PoolMatchNotificationsController(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    internal val notificationController: DefaultNotificationController,
    private val dialogController: DialogController
) : KoinComponent {
    private var job: Job? = null
    /**
     * The notification currently on screen, kept so it can be cleared before a replacement is
     * shown; null when nothing is shown.
     */
    private var notification: Notification? = null
    /**
     * Setting this also rebinds the delegate, so the watcher follows the new bloc; dispose sets it
     * to null.
     */
    var viewModel: PoolMatchNotificationsBloc? = null
        set(value) {
            field = value
            blocDelegate.setBloc(value)
        }

    private val logger: Logger = EloLogger()

    private val watcher = ModelWatcher.Builder<PoolMatchNotificationsState>()
        .apply {
            // Runs updateNotification with the current poolMatch when the byRef() comparison sees
            // it change.
            watch(PoolMatchNotificationsState::poolMatch, byRef()) {  updateNotification(it) }
        }
        .build()

    /**
     * The lifecycle is supplied as a lambda, so it is read through lifecycleOwner whenever the
     * delegate asks for it.
     */
    private val blocDelegate = BlocDelegate(watcher, { lifecycleOwner.lifecycle })

    fun dispose() {
        job?.cancel()
        job = null
        viewModel = null
        notification = null
    }

    private fun updateNotification(poolMatch: PoolMatchNotification?) {
        if (poolMatch == null) {
            notification?.let { notificationController.clearNotification(it) }
            notification = null
        } else {
            showNotification(poolMatch)
        }
    }

    private fun showNotification(poolMatch: PoolMatchNotification) {
        // The old notification is cleared first, so this controller keeps at most one on screen.
        notification?.let(notificationController::clearNotification)
        // This is null when no bloc is set, and then no notification is tracked.
        notification = showNotification(poolMatch) { dismissAction ->
            viewModel?.add(PoolMatchNotificationsEvent.NotificationDismissed(poolMatch, dismissAction))
        }
    }

    private fun showNotification(
        poolMatch: PoolMatchNotification,
        onDismissed: (DismissAction) -> Unit
    ): Notification? {
        // Without a bloc to create the child bloc from, nothing is shown.
        val bloc = viewModel?.createNotificationBloc(poolMatch) ?: return null
        val view = PoolMatchNotificationView(context).apply {
            setBloc(bloc)
        }

        val notification = notificationController.showNotification(
            key = poolMatch.toString(),
            view = view,
            displayDuration = 10.toDuration(DurationUnit.SECONDS),
            filter = { screen, topCardMatch ->
                filterPoolMatch(poolMatch, screen, topCardMatch)
            },
            onDismissed = { dismissAction ->
                bloc.dispose()
                onDismissed(dismissAction)
            }
        )

        // On failure the notification is cleared only from the error dialog's callback; on success
        // it is cleared at once.
        view.setOnFinish { error ->
            if (error != null) {
                dialogController.showErrorDialog(context, error) {
                    notification?.let(notificationController::clearNotification)
                }
            }

            if (error == null) {
                notification?.let(notificationController::clearNotification)
            }
        }

        return notification
    }

    // Hidden on the games screen unless the top card is active.
    private fun filterPoolMatch(model: PoolMatchNotification, screen: NavigationDestination, topCardMatch: TopCardMatch?): NotificationFilterResult {
        logger.debug { "filter: screen=$screen; topCardMatch=${topCardMatch?.cardState}" }
        // On Games with topCardMatch null, the null cardState is not Active, so the result is
        // Hide; on any other screen it is Show.
        return if (screen.screenName == ScreenName.Games && topCardMatch?.cardState != CardState.Active) {
            NotificationFilterResult.Hide
        } else {
            NotificationFilterResult.Show
        }
    }
}
