/*
 * Manages a queue of in-app notification views that slide in over a ConstraintLayout.
 * showNotification enqueues a view, and showNextNotification waits for a moment when the app
 * allows it: no navigation animation, a suitable screen, an empty bottom sheet and a ready top
 * card match. findNotification then picks the first queued entry that passes its blacklist,
 * schedule deadline and filter, and displayNotification attaches and animates it. A timeout or a
 * swipe leads to dismissNotification, and removeNotification then advances the queue. The queue,
 * displayedNotification and delayNextNotification are shared state, read and written from
 * main-dispatcher coroutines and view callbacks.
 */
package com.obledex.app.core.components.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.graphics.Outline
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewOutlineProvider
import androidx.compose.runtime.snapshotFlow
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.components.bottomsheet.BottomSheetController
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigatorController
import com.obledex.app.core.components.navigator.NavigatorControllerState
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.EloClock
import com.obledex.app.ui.foundation.R
import kotlin.math.abs
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import splitties.views.dsl.constraintlayout.lParams

class DefaultNotificationController (
  private val parent: ConstraintLayout,
  private val bottomSheetController: BottomSheetController,
  private val topCardMatchManager: TopCardMatchManager
) : KoinComponent, NotificationController {

  private val logger = EloLogger()
  private val coroutineScope = DisposableCoroutineScope(SupervisorJob() + CoroutineName("notification_controller"))

  private val navigatorController: NavigatorController = get()

  /**
   * Pending notifications in arrival order, compared by identity; the shown one stays in this list
   * until removeNotification drops it.
   */
  private val notifications = ArrayList<Notification>()
  /**
   * Set only by displayNotification, and cleared when a dismiss animation ends or on dispose;
   * while non-null, showNextNotification does nothing.
   */
  private var displayedNotification: Notification? = null

  /**
   * Absolute clock time in ms before which the next notification must not appear; it is set after
   * a user dismissal and used once.
   */
  private var delayNextNotification: Long? = null
  private var showNotificationJob by AutoCancelJobDelegate()

  override fun showNotification(
    name: String,
    contentView: View,
    displayTimeout: Duration?,
    scheduleTimeout: Duration?,
    screenBlacklist: List<ScreenName>?,
    filter: (suspend (NavigationDestination, TopCardMatch?) -> NotificationFilterResult)?,
    onDismissed: (DismissAction) -> Unit
  ): Notification {
    val context = parent.context
    val res = context.resources
    contentView.elevation = 5f * res.displayMetrics.density
    // Only the default background-based outline is replaced, so a view that brings its own outline
    // provider keeps it.
    if (contentView.outlineProvider === ViewOutlineProvider.BACKGROUND) {
      contentView.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
          val radius = context.resources.getDimension(R.dimen.spacing_s)
          outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
      }
      contentView.clipToOutline = true
    }

    // -1 means no auto-dismiss, because startTimeout only schedules a timer for positive values.
    val displayTimeoutMs = displayTimeout?.inMilliseconds?.toLong() ?: -1
    // Turned into an absolute deadline, e.g. a 30 s schedule timeout at clock 1_000_000 gives
    // 1_030_000; findNotification drops the entry once the clock passes it.
    val scheduleTimeoutMs = scheduleTimeout?.inMilliseconds?.toLong()?.plus(EloClock.currentTimeMillis())
    val notification = Notification(
      name = name,
      view = contentView,
      screenBlacklist = screenBlacklist,
      displayTimeout = displayTimeoutMs,
      scheduleTimeoutAt = scheduleTimeoutMs,
      filter = filter,
      onDismissed = onDismissed
    )
    logger.debug { "showNotification: $notification" }

    contentView.setOnTouchListener(createOnTouchListener(notification))

    val displayMetrics = context.resources.displayMetrics
    // Starts one screen width off to the right, so the slide-in animation to 0 enters from the
    // right edge.
    contentView.translationX = displayMetrics.widthPixels.toFloat()

    notifications += notification

    // Only the first queued notification starts the wait; later ones are picked up by the pending
    // wait, whose findNotification scans the whole queue.
    if (notifications.size == 1) {
      showNextNotification()
    }

    return notification
  }

  /**
   * Screens on which no notification may appear; the combine filter keeps waiting while one of
   * them is active.
   */
  private fun isSuitable(screen: ScreenName) = when (screen) {
    ScreenName.Loading,
    ScreenName.Subscription,
    ScreenName.CreateGroup,
    is ScreenName.SettingsEdit -> false
    is ScreenName.OnboardingSelectCategory -> false
    ScreenName.TournamentMatch -> false
    else -> true
  }

  private fun showNextNotification() {
    if (notifications.isNotEmpty() && displayedNotification == null) {
      logger.debug { "showNextNotification: queuesize=${notifications.size}; delayNextNotification=${delayNextNotification?.let { it - EloClock.currentTimeMillis() }};" }
      // The job is stored so that dismissNotification and removeNotification can reset it through
      // the delegate.
      showNotificationJob = coroutineScope.launch(Dispatchers.Main) {
        val delay = delayNextNotification
        if (delay != null) {
          delayNextNotification = null
          // A deadline already in the past gives a non-positive delay, which returns at once.
          delay(delay - EloClock.currentTimeMillis())
        }
        // Each emission re-checks the gate; when no top card match is active, the third value is
        // false, so nothing is shown until a match exists and its builder reports ready.
        combine(
          navigatorController.navigatorState,
          bottomSheetController.state,
          topCardMatchManager.activeMatch.flatMapLatest { topCardMatch ->
            if (topCardMatch != null) snapshotFlow { topCardMatch.builder.ready } else flowOf(false)
          },
          transform = ::Triple
        )
          .filter { (navigatorState, bottomSheetState, topCardMatchReady) ->
            !navigatorState.animating
              && navigatorState.activeScreen != null
              && isSuitable(navigatorState.activeScreen.name)
              && bottomSheetState.isEmpty()
              && topCardMatchReady
          }
          .mapNotNull { (navigatorState, _, _) ->
            findNotification(navigatorState, topCardMatchManager.activeMatch.value)
          }
          .first()
          .let {
            withContext(Dispatchers.Main) {
              displayNotification(it)
            }
          }
      }
    }
  }

  private fun displayNotification(notification: Notification) {
    // Showing two at once would break the single-slot state, so a second call fails with
    // IllegalArgumentException.
    require(displayedNotification == null) { "displayNotification: $notification; there is already a notification displaying: $displayedNotification" }
    logger.debug { "displayNotification: $notification" }

    displayedNotification = notification
    val windowInsets = parent.rootWindowInsets
    // Pushes the view below the status bar; without insets it sits at the very top.
    val topInset = windowInsets?.systemWindowInsetTop ?: 0

    // A width of 0 with start and end constraints makes the view span the parent minus the side
    // margins.
    parent.addView(
      notification.view,
      parent.lParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        topMargin = topInset

        val dimenMargin = parent.context.resources.getDimensionPixelSize(R.dimen.spacing_s)
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        leftMargin = dimenMargin
        rightMargin = dimenMargin
      }
    )
    notification.view.animate()
      .setInterpolator(Interpolators.CURVE_EASE_IN)
      .translationX(0f)
      .start()

    // The display timer starts when the slide-in begins, not when it finishes.
    startTimeout(notification)
  }

  private suspend fun findNotification(navigatorControllerState: NavigatorControllerState, topCardMatch: TopCardMatch?): Notification? {
    if (notifications.isEmpty()) return null
    val activeScreen = navigatorControllerState.activeScreen ?: return null
    // Iterates over a copy because expired or cleared entries are removed from the live list
    // during the loop.
    val iterator = ArrayList(notifications).iterator()
    while (iterator.hasNext()) {
      val notification = iterator.next()
      // Blacklisted entries are skipped but stay queued for a later screen.
      if ((notification.screenBlacklist ?: emptyList()).any { it == activeScreen.name }) {
        continue
      }
      if (notification.scheduleTimeoutAt != null
          && (EloClock.currentTimeMillis() > notification.scheduleTimeoutAt)) {
        logger.debug { "findNotification: $notification; schedule timeout expired" }
        notifications.removeAll { it === notification }
        notification.timeoutJob?.cancel()
        notification.timeoutJob = null
        notification.onDismissed(DismissAction.SYSTEM)
        continue
      }
      // A null filter gives a null result, which counts as show; Hide skips the entry but keeps it
      // queued, while Clear drops it with a SYSTEM dismissal.
      val filterResult = notification.filter?.invoke(activeScreen.destination, topCardMatch)
      logger.debug { "findNotification: $notification; filterResult=$filterResult" }
      if (filterResult == NotificationFilterResult.Clear) {
        notifications.removeAll { it === notification }
        notification.timeoutJob?.cancel()
        notification.timeoutJob = null
        notification.onDismissed(DismissAction.SYSTEM)
      } else if (filterResult != NotificationFilterResult.Hide) {
        // The first eligible entry in queue order wins, so it may not be the head of the queue.
        return notification
      }
    }
    return null
  }

  private fun startTimeout(notification: Notification) {
    // The null check stops a second timer when the timeout is restarted after a touch that already
    // had none running.
    if (notification.displayTimeout > 0 && notification.timeoutJob == null) {
      logger.debug { "startTimeout: $notification" }
      notification.timeoutJob = coroutineScope.launch {
        delay(notification.displayTimeout)
        // The timer acts only if this notification is still the one on screen; a view with no
        // parent is removed without animation.
        if (displayedNotification === notification) {
          if (displayedNotification?.view?.parent == null) {
            removeNotification(notification, action = DismissAction.SYSTEM)
          } else {
            dismissNotification(notification, action = DismissAction.SYSTEM)
          }
        }
      }
    }
  }

  private fun stopTimeout(notification: Notification) {
    logger.debug { "stopTimeout: $notification" }
    notification.timeoutJob?.cancel()
    notification.timeoutJob = null
  }

  fun clearNotification(notification: Notification) {
    // Membership is by identity, so an equal but different Notification instance is reported as
    // not found.
    val exists = notifications.any { it === notification }
    if (!exists) {
      logger.debug { "clearNotification: $notification; not found" }
      return
    }
    logger.debug { "clearNotification: $notification" }
    // The head may be on screen, so it goes through dismissNotification; any other entry is
    // dropped quietly with a SYSTEM callback.
    if (notifications.firstOrNull() === notification) {
      dismissNotification(notification, action = DismissAction.SYSTEM)
    } else {
      notification.timeoutJob?.cancel()
      notification.timeoutJob = null

      notifications.removeAll { it === notification }
      notification.onDismissed(DismissAction.SYSTEM)
    }
  }

  fun dispose() {
    // The scope is disposed first so no pending show or timeout coroutine runs against the views
    // removed below.
    coroutineScope.dispose()
    if (notifications.isEmpty()) return

    val ns = ArrayList(notifications)
    notifications.clear()
    // Cleared before the loop so removeNotification does not restart the queue; with the list
    // already empty it only resets showNotificationJob.
    displayedNotification = null
    for (n in ns) {
      parent.removeView(n.view)
      removeNotification(n, DismissAction.SYSTEM)
    }
  }

  // region dismiss handling

  @SuppressLint("ClickableViewAccessibility")
  private fun createOnTouchListener(notification: Notification): View.OnTouchListener {
    val viewConfig = ViewConfiguration.get(notification.view.context)
    // The dismiss threshold is 250 dp in pixels, e.g. 687 px at density 2.75.
    val dismissDistance = (250 * notification.view.context.resources.displayMetrics.density).toInt()
    return object : View.OnTouchListener {
      private var downX = 0f
      private var downY = 0f
      private var dragging = false

      override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
          MotionEvent.ACTION_DOWN -> {
            downX = event.rawX
            downY = event.rawY
            dragging = false
            // Touching pauses auto-dismiss so the notification does not vanish under the finger.
            stopTimeout(notification)
          }
          MotionEvent.ACTION_MOVE -> {
            val dx = event.rawX - downX
            // Horizontal dragging begins only after the finger passes the system touch slop, so
            // small jitters during a tap do not move the view.
            if (!dragging && abs(dx) > viewConfig.scaledTouchSlop) {
              dragging = true
            }
            if (dragging) {
              v.translationX = dx
            }
          }
          MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            // Raw y grows downward, so a positive downY minus rawY means the finger moved up.
            val swipedUp = downY - event.rawY > dismissDistance
            if (swipedUp || abs(v.translationX) > dismissDistance) {
              dismissNotification(notification, action = DismissAction.USER)
            } else {
              // Snap back and let the notification time out again
              v.animate().translationX(0f).start()
              startTimeout(notification)
            }
            dragging = false
          }
        }
        // Every event is consumed, so the content view gets no click or other touch handling of
        // its own.
        return true
      }
    }
  }

  // endregion

  private fun dismissNotification(notification: Notification, duration: Long = 300, action: DismissAction) {
    if (action == DismissAction.USER) {
      // After a user dismissal the next notification waits at least 10 s, e.g. a dismissal at
      // clock 50_000 holds the queue until 60_000.
      delayNextNotification = EloClock.currentTimeMillis() + 10_000
    }
    // Only cancelled, not cleared, so a later startTimeout on this notification does not start a
    // new timer.
    notification.timeoutJob?.cancel()
    // The head is not attached yet, so no slide-out is possible; the pending show is reset and the
    // entry removed at once.
    if (notification === notifications.firstOrNull() && notification.view.parent == null) {
      logger.debug { "dismissNotification: $notification; not displayed yet" }
      // This view has not yet been animated in
      showNotificationJob = null
      removeNotification(notification, action)
      return
    }
    logger.debug { "dismissNotification: $notification" }
    val view = notification.view
    val displayMetrics = view.resources.displayMetrics
    view
      .animate()
      .translationX(
        when {
          // Leaves in the direction the user dragged; an undragged view exits to the left.
          view.translationX <= 0f -> -displayMetrics.widthPixels.toFloat()
          else -> displayMetrics.widthPixels.toFloat()
        }
      )
      .setInterpolator(Interpolators.CURVE_EASE_OUT)
      .setDuration(duration)
      .setListener(object : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
          // Cleanup runs in a coroutine on the main dispatcher, so a disposed scope leaves the
          // view attached and skips the callback.
          coroutineScope.launch(Dispatchers.Main) {
            logger.debug { "dismissNotification: $notification; animation end" }
            parent.removeView(view)
            if (displayedNotification === notification) {
              displayedNotification = null
            }
            removeNotification(notification, action)
          }
        }
      })
  }

  private fun removeNotification(notification: Notification, action: DismissAction) {
    logger.debug { "removeNotification: $notification" }
    // Head status is read before removal, because the removal changes which entry is first.
    val isFirst = notifications.firstOrNull() === notification
    notifications.removeAll { it === notification }
    notification.onDismissed(action)
    // Removing the head, or any notification while nothing is on screen, advances the queue.
    // Otherwise removing a non-head notification changes nothing on screen.
    if (!isFirst && displayedNotification != null) return

    // An empty queue resets the pending show job; otherwise the next wait begins.
    if (notifications.firstOrNull() == null) {
      showNotificationJob = null
    } else {
      showNextNotification()
    }
  }

}
