/*
 * Creates one pool-match and one friends notification controller that share the same context,
 * lifecycle owner and notification controller, and only the pool-match one also gets the dialog
 * controller. Setting viewModel passes each controller its own part of the view model's
 * notifications, and dispose releases both.
 */
package com.obledex.app.notifications

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.components.dialog.DialogController
import com.obledex.app.core.components.notification.DefaultNotificationController
import com.obledex.app.notifications.friends.FriendsNotificationsController
import com.obledex.app.notifications.poolmatch.PoolMatchNotificationsController
import com.obledex.app.screens.main.MainViewModel
import org.koin.core.component.KoinComponent

class NotificationsHandler(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    notificationController: DefaultNotificationController,
    dialogController: DialogController,
) : KoinComponent {

  private val poolMatchNotificationsController =
      PoolMatchNotificationsController(context, lifecycleOwner, notificationController, dialogController)

  private val onlineNotificationsController =
      FriendsNotificationsController(context, lifecycleOwner, notificationController)

  var viewModel: MainViewModel? = null
    set(value) {
      // Reference identity check, so assigning the same view model again does not push its
      // sub-models to the controllers a second time.
      if (field === value) return
      field = value
      // A null view model reaches both controllers as null through the safe calls, detaching them
      // together.
      poolMatchNotificationsController.viewModel = value?.notifications?.poolMatch
      onlineNotificationsController.bloc = value?.notifications?.friends
    }

  fun dispose() {
    poolMatchNotificationsController.dispose()
    onlineNotificationsController.dispose()
  }

}
