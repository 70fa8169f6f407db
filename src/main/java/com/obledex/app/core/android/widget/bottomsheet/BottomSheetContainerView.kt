/*
 * Hosts bottom sheets inside a CoordinatorLayout and drives how they are shown, replaced and
 * hidden. showBottomSheet queues a BottomSheet record. The first sheet gets a new BottomSheetView
 * from showNextBottomSheet, while a later sheet swaps into the existing view, and the outgoing
 * content's hierarchy state is saved by destination id so that returning to it restores it.
 * Showing starts the view HIDDEN and, on its first pre-draw, sets the peek height and posts the
 * target state. dismiss hides the front view, and onBottomSheetHidden pops it, notifies the
 * callbacks and then shows the next sheet or resets the state to None, while a scrim in the
 * parent's first slot and keyboard-height handling complete the flow.
 */
package com.obledex.app.core.android.widget.bottomsheet

import com.obledex.app.core.components.bottomsheet.BottomSheetState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.hideSoftInput
import com.obledex.app.core.android.widget.TouchOutsideView
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.bottomsheet.BottomSheetContainerState
import com.obledex.app.core.components.bottomsheet.BottomSheetController
import com.obledex.app.core.components.bottomsheet.BottomSheetInterface
import com.obledex.app.core.components.navigator.AbstractNavigatorState
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.notification.DismissAction
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.indexOfFirstOrNull
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Maps each sheet state to the matching BottomSheetBehavior constant; the when is exhaustive, so a
 * new BottomSheetState value fails to compile until it is added here.
 */
internal val BottomSheetState.state get(): Int = when (this) {
    BottomSheetState.Collapsed -> BottomSheetBehavior.STATE_COLLAPSED
    BottomSheetState.Expanded -> BottomSheetBehavior.STATE_EXPANDED
    BottomSheetState.HalfExpanded -> BottomSheetBehavior.STATE_HALF_EXPANDED
}

/**
 * Gives a readable name for a BottomSheetBehavior state in log messages; any other value prints as
 * STATE_ followed by the number.
 */
internal fun bottomSheetState(state: Int) = when (state) {
    BottomSheetBehavior.STATE_COLLAPSED -> "STATE_COLLAPSED"
    BottomSheetBehavior.STATE_DRAGGING -> "STATE_DRAGGING"
    BottomSheetBehavior.STATE_EXPANDED -> "STATE_EXPANDED"
    BottomSheetBehavior.STATE_HALF_EXPANDED -> "STATE_HALF_EXPANDED"
    BottomSheetBehavior.STATE_SETTLING -> "STATE_SETTLING"
    BottomSheetBehavior.STATE_HIDDEN -> "STATE_HIDDEN"
    else -> "STATE_$state"
}

class BottomSheetContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr),
  BottomSheetController {

  internal val logger: Logger = EloLogger()

  init {
    // Stops this layout from acting as a nested-scrolling child, so scrolls inside a sheet are not
    // passed further up the hierarchy.
    isNestedScrollingEnabled = false
  }

  /**
   * Holds the sheets in order, with the front one displayed; showBottomSheet always returns with
   * exactly one entry left, and onBottomSheetHidden requires the hidden sheet to be at the front.
   */
  private val bottomSheets = LinkedList<BottomSheet>()
  /**
   * Holds the view hierarchy states of replaced sheets, keyed by destination id, and uses them to
   * restore a sheet when it is shown again; it is emptied once no sheet remains.
   */
  private val savedStates =
      HashMap<NavigationDestination.Id, SparseArray<Parcelable>>(5)
  private val touchOutsideAlpha: Float = 1f
  var theLifecycle: Lifecycle? = null

  override var navigator: Bloc<AbstractNavigatorState, Any>? = null

  /**
   * Stays None while no sheet is up, becomes Showing once the scrim has faded in, and returns to
   * None after the last sheet is hidden.
   */
  override val state: MutableStateFlow<BottomSheetContainerState> =
      MutableStateFlow(BottomSheetContainerState.None)

  override var listener: BottomSheetController.Listener? = null

  /**
   * Reuses the parent's first child when it is already a TouchOutsideView. Otherwise it creates
   * one, wires a click to dismiss the front sheet and inserts it full size at index 0 of the
   * parent, beneath this container. Without a ViewGroup parent the new view is returned
   * unattached.
   */
  private fun createTouchOutside(context: Context): TouchOutsideView {
    var touchOutside = (parent as? ViewGroup)?.getChildAt(0) as? TouchOutsideView
    if (touchOutside == null) {
      touchOutside = TouchOutsideView(context)
      logger.debug { "createTouchOutside" }
      touchOutside.setOnClickListener {
        logger.debug { "touchOutside.onClick" }
        dismiss()
      }
      (parent as? ViewGroup)?.addView(touchOutside, 0, LayoutParams(-1, -1))
    }
    return touchOutside
  }

  /**
   * Throws when theLifecycle has not been assigned, so it must be set before anything asks for the
   * lifecycle.
   */
  override fun getLifecycle(): Lifecycle = requireNotNull(theLifecycle)

  private fun getTouchOutside(): TouchOutsideView? =
      (parent as? ViewGroup)?.getChildAt(0) as? TouchOutsideView

  /**
   * With one child, that child is the sheet; with two, the second is taken; any other count, or a
   * child of another type, yields null.
   */
  private fun getBottomSheetView(): BottomSheetView? =
      when (childCount) {
        1 -> getChildAt(0) as? BottomSheetView
        2 -> getChildAt(1) as? BottomSheetView
        else -> null
      }

  override fun showBottomSheet(
      destination: NavigationDestination?,
      content: View,
      layoutParams: FrameLayout.LayoutParams?,
      initialState: BottomSheetState?,
      isModal: Boolean?,
      handleBack: (() -> Boolean)?,
      onDismissed: (Boolean) -> Unit,
      callback: () -> Unit
  ): BottomSheetInterface {
    // Without a destination, an Overlay destination keyed by the content's hash code is made, so
    // the same view always maps to the same id.
    val theDestination =
        destination
            ?: NavigationDestination(NavigationHost.Overlay, ScreenName.Custom, content.hashCode())
    logger.debug {
      "showBottomSheet: destination=${theDestination.screenName}; initialState=$initialState (savedStates.size=${savedStates.size}; bottomSheets.size=${bottomSheets.size}"
    }
    // Layout params fall back to a copy of the content's own params, and then to full width with
    // wrap-content height.
    val finalParams =
        layoutParams
            ?: (content.layoutParams?.let { params -> FrameLayout.LayoutParams(params) }
                ?: FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    // Dismiss every bottom sheet after the first before adding this one
    while (bottomSheets.size > 1) {
      // dismiss with an index above zero drops that entry and calls its onDismissed(false), so
      // each pass shrinks the list and the loop ends.
      dismiss(bottomSheets[1].content, null)
    }

    val bottomSheet =
        BottomSheet(
            theDestination,
            content,
            finalParams,
            initialState,
            isModal,
            handleBack,
            onDismissed,
            callback)
    bottomSheets.add(bottomSheet)
    // With no prior sheet a new view is created; otherwise the new sheet replaces the old one
    // inside the existing view.
    val view =
        if (bottomSheets.size == 1) {
          showNextBottomSheet()
        } else {
          val container = checkNotNull(getBottomSheetView())
          // A saved state for the incoming destination means the sheet is being returned to. In
          // that case the outgoing sheet's state is not saved, and the swap animates StartToEnd
          // instead of EndToStart.
          val isDestinationSaved = savedStates.containsKey(bottomSheet.destination.id)
          val previousBottomSheet = bottomSheets.removeFirst()
          if (!isDestinationSaved) {
            savedStates[previousBottomSheet.destination.id] =
                SparseArray<Parcelable>().also { container.saveHierarchyState(it) }
          }
          // The replaced sheet is reported with false, whereas a sheet that is hidden goes through
          // onBottomSheetHidden with true.
          listener?.onDismissed(previousBottomSheet.destination, false)
          previousBottomSheet.onDismissed(false)
          require(bottomSheets.size == 1)
          val isRestoring = isDestinationSaved
          container.setContent(
              newContent = bottomSheet,
              animation =
                  if (isRestoring) BottomSheetAnimation.StartToEnd
                  else BottomSheetAnimation.EndToStart,
              hasBackstack = navigator?.currentState?.backstack?.isNotEmpty() ?: false,
              onHidden = { onBottomSheetHidden(bottomSheet, container, getTouchOutside()) })
          // Animates the container's size change caused by the height update below.
          TransitionManager.beginDelayedTransition(
              this,
              AutoTransition().apply {
                addTarget(container)
              })

          container.layoutParams =
              (container.layoutParams as CoordinatorLayout.LayoutParams).apply {
                height = bottomSheet.layoutParams.height
              }
          // The saved state is removed whether or not it is used; restoring waits 125 ms so it
          // runs after the new content has been set.
          val savedState = savedStates.remove(bottomSheet.destination.id)
          if (savedState != null) {
            container.postDelayed({ container.restoreHierarchyState(savedState) }, 125)
          } else {
            // Without a saved state, the initial state is applied when the sheet is hidden or
            // settling, or when the current constant is numerically larger. For example, COLLAPSED
            // (4) against an Expanded request (3) switches to expanded, while EXPANDED (3) against
            // a Collapsed request (4) stays expanded.
            bottomSheet.initialState?.let {
              val state =
                  when {
                    container.behavior.state == BottomSheetBehavior.STATE_HIDDEN -> it
                    container.behavior.state == BottomSheetBehavior.STATE_SETTLING -> it
                    container.behavior.state > it.state -> it
                    else -> null
                  }
              if (state != null) {
                container.behavior.state = state.state
              }
            }
          }
          listener?.onShown(bottomSheet.destination)
          container
        }
    // Only the isHideable handle is returned; writing the same value again is ignored, so writing
    // true first changes nothing.
    return object : BottomSheetInterface {
      override var isHideable: Boolean = true
        set(value) {
          if (field == value) return
          field = value

          view.behavior.isHideable = value
        }
    }
  }

  /**
   * Defers to the front sheet's back handler; returns false when there is no sheet or the sheet
   * has no handler.
   */
  fun handleBack(): Boolean = bottomSheets.firstOrNull()?.handleBack?.invoke() ?: false

  private fun showNextBottomSheet(): BottomSheetView {
    check(bottomSheets.size >= 1)

    // Caps the sheet height at the container height minus the stable top inset, e.g. 2000 - 80 =
    // 1920; without insets the full height is used.
    val maxHeight = height - (rootWindowInsets?.stableInsetTop ?: 0)

    logger.debug { "showNextBottomSheet (childCount=${childCount}); maxHeight=$maxHeight" }

    val bottomSheet = bottomSheets.first()

    val context = context
    val container: BottomSheetView =
        BottomSheetView(context).apply {
          elevation = context.resources.displayMetrics.density * 20
          backButton.setOnClickListener {
            this.bottomSheet?.let { sheet ->
              this@BottomSheetContainerView.listener?.goBack(sheet.destination)
            }
          }
        }

    // A scrim is used when the sheet is modal, or when its height is fixed and isModal is null; a
    // wrap-content sheet with isModal null gets none.
    val touchOutside: TouchOutsideView? =
        when {
          bottomSheet.isModal == true -> {
            createTouchOutside(context)
          }
          bottomSheet.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT &&
              bottomSheet.isModal != false -> {
            createTouchOutside(context)
          }
          else -> null
        }

    val behavior =
        container.setContent(
            newContent = bottomSheet,
            animation = null,
            hasBackstack = navigator?.currentState?.backstack?.isNotEmpty() ?: false,
            onHidden = { onBottomSheetHidden(bottomSheet, container, touchOutside) })
    // The sheet starts hidden, so the state set later by onShowBottomSheet moves it into view.
    behavior.state = BottomSheetBehavior.STATE_HIDDEN

    val layoutParams =
        LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSheet.layoutParams.height)
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
    layoutParams.behavior = behavior
    addView(container, layoutParams)

    // For wrap-content sheets the peek height follows the content's laid-out height, capped at
    // maxHeight: content growing to 900 with a cap of 800 gives 800. If the sheet is expanded,
    // settling or half-expanded at that moment, it is set to expanded again.
    if (bottomSheet.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
      bottomSheet.content.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
        if (behavior.peekHeight != min(bottom - top, maxHeight)) {
          logger.debug {
            "showBottomSheet.onLayout peekHeight=${behavior.peekHeight} -> ${bottom - top}, state=${behavior.state}"
          }
          behavior.setPeekHeight(min(bottom - top, maxHeight), true)
          if (behavior.state != BottomSheetBehavior.STATE_DRAGGING &&
              behavior.state != BottomSheetBehavior.STATE_COLLAPSED &&
              behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
          }
        }
      }
    }

    listener?.onShown(bottomSheet.destination)

    // The observer is captured so that the same one is used for removal; the pre-draw listener
    // runs once, before the first frame of the new container.
    var viewTreeObserver = container.viewTreeObserver
    val preDrawListener =
        object : ViewTreeObserver.OnPreDrawListener {
          override fun onPreDraw(): Boolean {
            // isDismissed being set means dismiss ran before the first frame, so the sheet goes
            // straight to the hidden path without being shown.
            if (container.isDismissed != null) {
              logger.debug {
                "showBottomSheet.doOnPreDraw: ${bottomSheet.destination.screenName} container is dismissed"
              }
              onBottomSheetHidden(bottomSheet, container, touchOutside)
            } else {
              // A sheet that starts expanded peeks at its full measured height; otherwise -1 is
              // passed, and min keeps it at -1 while maxHeight is positive.
              val contentHeight =
                  if (bottomSheet.initialState == BottomSheetState.Expanded) container.height
                  else -1
              logger.debug {
                "showBottomSheet.doOnPreDraw peekHeight=$contentHeight state=${behavior.state} (isDismissed=${container.isDismissed})"
              }
              hideSoftInput(view = bottomSheet.content)
              behavior.peekHeight = min(contentHeight, maxHeight)
              onShowBottomSheet(bottomSheet, behavior)
              // A sheet without its own scrim fades out any scrim left by the previous sheet.
              if (touchOutside != null) {
                touchOutside.animateVisibility(View.VISIBLE, alpha = touchOutsideAlpha) {
                  state.value = BottomSheetContainerState.Showing
                }
              } else {
                getTouchOutside()?.let {
                  it.animateVisibility(View.GONE) {
                    removeView(it)
                    state.value = BottomSheetContainerState.None
                  }
                }
              }
            }

            if (viewTreeObserver.isAlive) {
              viewTreeObserver.removeOnPreDrawListener(this)
            } else {
              // The captured observer is no longer alive; use the view's current one.
              container.viewTreeObserver.removeOnPreDrawListener(this)
            }

            return true
          }
        }
    viewTreeObserver.addOnPreDrawListener(preDrawListener)

    // Forces a draw pass so that the pre-draw listener runs.
    container.invalidate()
    val disposable =
        object : Disposable {
          override var isDisposed: Boolean = false

          override fun dispose() {
            if (isDisposed) return
            isDisposed = true

            if (viewTreeObserver.isAlive) {
              viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            } else {
              // The captured observer is no longer alive; use the view's current one.
              container.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            }
          }
        }
    return container
  }

  private fun onShowBottomSheet(
      bottomSheet: BottomSheet,
      behavior: BottomSheetViewBehavior
  ) {
    logger.debug {
      "onShowBottomSheet: destination=${bottomSheet.destination.screenName}; state=${bottomSheet.initialState ?: BottomSheetState.Collapsed}"
    }
    // Posted so that the callback and the state change run after the current layout and draw; with
    // no initial state the sheet collapses.
    bottomSheet.content.post {
      bottomSheet.callback()
      behavior.state =
          bottomSheet.initialState?.state ?: BottomSheetBehavior.STATE_COLLAPSED
    }
  }

  private fun onBottomSheetHidden(
      bottomSheet: BottomSheet,
      container: BottomSheetView,
      touchOutside: TouchOutsideView?
  ) {
    logger.debug {
      "onBottomSheetHidden: destination=${bottomSheet.destination.screenName}; (bottomSheets.size=${bottomSheets.size}, childCount=${childCount})"
    }
    // Throws IllegalStateException unless the hidden sheet is the front entry.
    check(bottomSheets.firstOrNull() == bottomSheet)
    bottomSheets.removeFirst()
    removeView(container)
    listener?.onDismissed(bottomSheet.destination, true)
    bottomSheet.onDismissed(true)

    // When the queue is empty and there is a scrim, cleanup waits for the scrim to fade out. The
    // queue is checked again when the fade ends because a sheet may have been added in the
    // meantime, and that sheet is then shown instead.
    if (bottomSheets.isEmpty()) {
      if (touchOutside != null) {
        touchOutside.animateVisibility(View.INVISIBLE) {
          logger.debug {
            "onTouchOutsideHidden: destination=${bottomSheet.destination.screenName}; (bottomSheets.size=${bottomSheets.size}, childCount=${childCount})"
          }
          if (bottomSheets.isEmpty()) {
            savedStates.clear()
            removeAllViews()
            logger.debug { "removed all views childCount=${childCount}" }
            state.value = BottomSheetContainerState.None
          } else {
            showNextBottomSheet()
          }
        }
      } else {
        if (bottomSheets.isNotEmpty()) {
          showNextBottomSheet()
        } else {
          savedStates.clear()
          state.value = BottomSheetContainerState.None
        }
      }
    } else {
      // Another sheet is queued, so it gets a fresh view right away.
      showNextBottomSheet()
    }
  }

  override fun dismiss(content: View?, onDismissed: (() -> Unit)?) {
    // A null content targets the front sheet; otherwise the first entry holding that exact view is
    // chosen.
    val index = bottomSheets.indexOfFirstOrNull { content == null || it.content == content }
    logger.debug {
      "dismiss: index=$index (${bottomSheets.size}, childCount=${childCount})"
    }
    // With no match there is nothing to hide, so the callback runs at once.
    if (index == null)
    {
      onDismissed?.invoke()
      return
    }

    // A sheet behind the front was never displayed, so it is only dropped and told false.
    if (index > 0) {
      bottomSheets.removeAt(index).onDismissed(false)
      onDismissed?.invoke()
    } else {
      val bottomSheetView = checkNotNull(getBottomSheetView())
      // For the displayed sheet, the callback waits until its view leaves the window, which
      // happens when onBottomSheetHidden removes it; a view that is already detached gets the
      // callback at once.
      if (!ViewCompat.isAttachedToWindow(bottomSheetView)) {
        onDismissed?.invoke()
      } else {
        bottomSheetView.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
              override fun onViewAttachedToWindow(v: View) {
              }

              override fun onViewDetachedFromWindow(v: View) {
                bottomSheetView.removeOnAttachStateChangeListener(this)
                onDismissed?.invoke()
              }
            })
      }
      // Marks the view dismissed so that a pending first pre-draw takes the hidden path. The view
      // is also made hideable so the HIDDEN state is accepted even if a caller turned hiding off.
      bottomSheetView.isDismissed = DismissAction.SYSTEM
      getTouchOutside()?.let {
        it.animateVisibility(View.GONE)
      }
      bottomSheetView.behavior.isHideable = true
      bottomSheetView.behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
  }

  /**
   * Waits 250 ms so rapid keyboard changes can settle; the delayed call does nothing if the sheet
   * view has been replaced since.
   */
  fun onKeyboardHeightChanged(keyboardHeight: Int) {
    val bottomSheet = getBottomSheetView() ?: return
    bottomSheet.postDelayed({ onKeyboardHeightChanged(bottomSheet, keyboardHeight) }, 250)
  }

  private fun onKeyboardHeightChanged(bottomSheet: BottomSheetView, keyboardHeight: Int) {
    if (bottomSheet != getBottomSheetView()) return
    val behavior = bottomSheet.behavior

    logger.debug { "onKeyboardHeightChanged: $keyboardHeight" }
    // When the keyboard closes, a state saved when it opened is restored; otherwise any
    // translation is undone.
    if (keyboardHeight <= 0) {
      val savedState = behavior.savedState
      if (savedState == null) {
        bottomSheet.animate().translationY(0f)
      } else {
        behavior.savedState = null
        behavior.state = savedState
      }
    } else {
      val state = behavior.state
      // Expanded sheets slide up by the keyboard height but never past the container top: top 1000
      // with keyboard 400 gives -400, while top 300 with keyboard 800 gives -300.
      if (state == BottomSheetBehavior.STATE_EXPANDED) {
        val translation =
            max(0, (bottomSheet.top - keyboardHeight)) - bottomSheet.top
        bottomSheet.animate().translationY(translation.toFloat())
      } else {
        // Small sheets that fit above the keyboard are lifted rather than expanded. For example,
        // container height 2000, content 500 and keyboard 700 give 1200 < 2000, so the sheet moves
        // up by min(top, 700).
        val contentHeight = (bottomSheet as? ViewGroup)?.getChildAt(0)?.height ?: height
        if (!behavior.expandOnKeyboardOpen && (contentHeight + keyboardHeight < height)) {
          // We don't want to expand automatically because this is a small sheet
          bottomSheet.animate().translationY(-min(bottomSheet.top, keyboardHeight).toFloat())
        } else {
          // Otherwise the sheet expands and remembers a collapsed or half-expanded state to
          // restore when the keyboard closes, unless it is set to expand on keyboard open.
          behavior.savedState =
              if (behavior.expandOnKeyboardOpen) null
              else if (state == BottomSheetBehavior.STATE_COLLAPSED ||
                      state == BottomSheetBehavior.STATE_HALF_EXPANDED)
                  state
              else null
          behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
      }
    }
  }
}
