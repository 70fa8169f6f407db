/*
 * Shows an ad-break popup over the app and, on non-Live flavors, a small counter view of
 * accumulated ad time units, both driven by the Advertisement state flow. start collects that flow
 * while the lifecycle is resumed and feeds each state into advertisementWatcher, whose callbacks
 * schedule or dismiss the popup and refresh the counter text. Before the popup appears,
 * showAdBreakDialog waits for a suitable screen and top card match and then re-checks the trigger.
 * Dismissing the popup while the trigger is still set schedules it again. dialog, dialogJob,
 * unitsView and animation are shared state that dispose, start, hideUnitsView and the dismiss
 * callback reset.
 */
package com.obledex.app.advertisement.ui

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.obledex.app.advertisement.R
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.Settings
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.network.NetworkState
import com.obledex.app.core.android.view.pulse
import com.obledex.app.core.android.widget.dialogcontainer.DialogContainerView
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isAnyActive
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.withAlpha
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import okhttp3.internal.format
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.textView
import splitties.views.textAppearance

/**
 * Created with the host lifecycle, the dialog container that presents the popup, and the
 * ConstraintLayout that receives the units counter; call start to begin and dispose to tear down.
 */
internal class AdvertisementPopupController(
    private val lifecycleOwner: LifecycleOwner,
    private val dialogContainer: DialogContainerView,
    private val parent: ConstraintLayout
) : KoinComponent, Disposable {

    private val logger = EloLogger()

    /**
     * SupervisorJob keeps one failing child (popup job or rewarded-ad call) from cancelling the
     * others; uncaught exceptions are only logged.
     */
    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() + CoroutineName("advertisement_controller") +
                CoroutineExceptionHandler { _, throwable ->
                    logger.warn { "Unhandled exception: $throwable" }
                }
    )

    /**
     * Dependencies are resolved from Koin once, when the controller is constructed.
     */
    private val topCardMatchManager: TopCardMatchManager = get()

    private val actorManager: ActorManager = get()

    private val advertisement: Advertisement = get()

    private val colorScheme: ColorScheme = get()

    private val navigation: EloNavigation = get()

    /**
     * Job for collecting states from [Advertisement]
     */
    private var job by AutoCancelJobDelegate()

    /**
     * Job for showing the dialog
     */
    private var dialogJob by AutoCancelJobDelegate()

    /**
     * Current dialog, or `null`
     */
    private var dialog: AdvertisementPopupView? = null

    /**
     * View for watching accounting, or `null`
     */
    private var unitsView: TextView? = null

    /**
     * Animation for [unitsView]
     */
    private var animation: ValueAnimator? = null

    /**
     * [BuildFlavor] to determine the behaviour
     */
    private val flavor: BuildFlavor = get<EloBuildConfig>().flavor

    override val isDisposed: Boolean
        get() = coroutineScope.isDisposed

    /**
     * Cancels every coroutine in coroutineScope, clears the state-collection job, asks the
     * container to dismiss any visible popup and stops the counter pulse.
     */
    override fun dispose() {
        coroutineScope.dispose()
        job = null
        dialog?.let {
            dialogContainer.dismiss(it) {
                // The reference is cleared only from the dismiss callback.
                dialog = null
            }
        }
        animation?.end()
    }

    /**
     * [ModelWatcher] for [advertisement]
     */
    private val advertisementWatcher: ModelWatcher<AdvertisementState> =
        ModelWatcher.Builder<AdvertisementState>().apply {
            // Child watcher applied only while the state is Accounting: the first watch reacts to
            // trigger flips, the second refreshes the counter text.
            childWatchers[AdvertisementState.Accounting::class.java] =
                ModelWatcher.Builder<AdvertisementState.Accounting>().apply {
                    watch({ it.trigger }) { trigger ->
                        logger.debug { "Ad break trigger changed: $trigger" }
                        if (trigger) {
                            showAdBreakDialog()
                        } else {
                            // Trigger turned off: the popup is removed; its dismiss callback then
                            // sees isTriggered() false and does not reschedule.
                            dialog?.let(dialogContainer::dismiss)
                        }
                    }
                    // Watches the whole state, but the comparator treats two states as equal when
                    // units, adsPerDay and trigger match, so changes to other fields do not redraw
                    // the counter.
                    watch(
                        { it },
                        { old, new ->
                            old.units == new.units &&
                                    old.adsPerDay == new.adsPerDay &&
                                    old.trigger == new.trigger
                        }
                    ) { state ->
                        unitsView?.let { updateUnitsText(state, it) }
                    }
                }.build()
            // The comparator only compares state classes, so this runs when the state switches
            // between kinds, not on changes inside one kind.
            watch(
                { it },
                { old, new -> old::class == new::class }
            ) { adState ->
                unitsView?.visibility =
                    if (adState is AdvertisementState.Accounting) View.VISIBLE else View.GONE
                // AdFree removes any visible popup; a popup job still waiting is stopped later by
                // its own isTriggered() check.
                if (adState is AdvertisementState.AdFree) {
                    logger.debug { "Ad free, dismissing ad break dialog" }
                    dialog?.let(dialogContainer::dismiss)
                }
            }
        }.build()

    /**
     * Starts listening for [advertisement] updates
     */
    fun start() {
        // Clears a popup and pulse left over from an earlier start before collecting again.
        dialogContainer.dismiss(dialog) { dialog = null }
        animation?.end()
        // launchWhenResumed runs the block only while the lifecycle is at least RESUMED and
        // suspends it otherwise, so states are not handled in the background.
        job = lifecycleOwner.lifecycleScope.launchWhenResumed {
            launch {
                advertisement.state.collect { advertisementWatcher(it) }
            }
            if (flavor != BuildFlavor.Live) { // Not used on Live builds
                launch {
                    observeSettings()
                }
            }
        }
    }

    /**
     * Keeps the counter below the status bar by matching its top margin to the current top system
     * inset.
     */
    fun onWindowInsetsChanged(insets: WindowInsets) {
        unitsView?.let { view ->
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.systemWindowInsetTop
            }
        }
    }

    /**
     * Applies the stored show_ad_time_units value once, then follows change events for that key
     * only; showUnitsView returns early when the view already exists, so repeated true values add
     * no second view.
     */
    private suspend fun observeSettings() {
        val settings = get<Settings>()
        if (settings.getBoolean("show_ad_time_units", false)) {
            showUnitsView()
        }
        settings.events.collect {
            if (it.key == "show_ad_time_units") {
                if (settings.getBoolean(it.key, false)) {
                    showUnitsView()
                } else {
                    hideUnitsView()
                }
            }
        }
    }

    /**
     * units are divided by 1000 and shown with two decimals and grouping, followed by adsPerDay;
     * for example units 1234500 and adsPerDay 3 give "1,234.50 secs / 3" with US-style separators.
     * The pulse runs while trigger is set.
     */
    private fun updateUnitsText(accounting: AdvertisementState.Accounting, view: TextView) {
        val builder = StringBuilder()
        builder.append(
            format(
                "%1\$,.2f",
                accounting.units / 1_000.toDouble()
            )
        ).append(" secs")
        builder.append(" / ").append(accounting.adsPerDay)
        if (accounting.trigger) {
            animation?.start()
        } else {
            animation?.end()
        }
        view.text = builder.toString()
    }

    /**
     * Builds the counter only once and only on non-Live flavors; padding, width and elevation are
     * in dp, so at density 2 the padding is 4px, width 300px and elevation 80px.
     */
    private fun showUnitsView() {
        if (unitsView == null && flavor != BuildFlavor.Live) {
            val view = parent.context.textView {
                textAppearance = R.style.Text_Caption
                setTextColor(colorScheme.contentColor)
                setBackgroundColor(withAlpha(colorScheme.neutralLightColor, .7f))
                gravity = Gravity.CENTER
                (2 * context.resources.displayMetrics.density).toInt().let {
                    updatePadding(
                        top = it,
                        bottom = it
                    )
                }
                elevation = context.resources.displayMetrics.density * 40
                // The view is created with the watcher's latest state, because the state watcher
                // only updates visibility and text when the state changes.
                visibility = if (advertisementWatcher.currentModel is AdvertisementState.Accounting) View.VISIBLE else View.GONE
                (advertisementWatcher.currentModel as? AdvertisementState.Accounting)?.let {
                    updateUnitsText(it, this)
                }
            }
            val params = parent.lParams(
                width = (parent.context.resources.displayMetrics.density.times(
                    150
                )).toInt(),
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            ) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Uses the insets available now; later inset changes arrive through
                // onWindowInsetsChanged.
                topMargin = parent.rootWindowInsets?.systemWindowInsetTop ?: 0
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            parent.addView(view, params)
            // Animates 0→1→0 and maps it through lerp to a scale of 1 → 1.1 → 1, repeating forever
            // until ended or cancelled.
            animation = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener {
                    val scale = lerp(1f, 1.1f, it.animatedValue as Float)
                    view.scaleX = scale
                    view.scaleY = scale
                }
            }
            unitsView = view
        }
    }

    /**
     * Cancels and drops the pulse before removing the view, since each showUnitsView call creates
     * a fresh animator bound to its own view.
     */
    private fun hideUnitsView() {
        animation?.cancel()
        animation = null
        unitsView?.let {
            parent.removeView(it)
            unitsView = null
        }
    }

    /**
     * Guarded by both dialog and dialogJob so a popup that is visible or still waiting is not
     * scheduled twice. The default delay of -1 makes delay return at once; the dismiss callback
     * passes 150 ms.
     */
    private fun showAdBreakDialog(delay: Long = -1) {
        if (dialog == null && dialogJob == null) {
            val observer = get<NetworkObserver>()
            dialogJob = coroutineScope.launch(Dispatchers.Main) {
                logger.debug { "Showing ad break dialog in $delay ms" }
                kotlinx.coroutines.delay(delay)
                // awaitScreen may suspend for a long time, so the trigger is read again afterwards
                // from the watcher's latest state.
                if (!awaitScreen()) {
                    logger.debug { "No suitable screen, ad break dialog skipped" }
                    dialogJob = null
                    return@launch
                }
                if (!isTriggered()) {
                    logger.debug { "Ad break is not triggered anymore, dialog skipped" }
                    dialogJob = null
                    return@launch
                }
                // Re-checked because this coroutine ran asynchronously since the guard at the top.
                if (dialog != null) {
                    logger.warn { "Ad break dialog is already shown" }
                    dialogJob = null
                } else {
                    val view = AdvertisementPopupView(parent.context)
                    dialog = view
                    // Passing false to the container, the dismiss callback clears the state and
                    // decides whether to show the popup again.
                    dialogContainer.showDialog(view, false) {
                        onAdBreakDialogDismissed(view)
                    }
                    view.watchVideoButton.setOnClickListener {
                        // The spinner doubles as a busy flag, so taps during a pending rewarded ad
                        // do nothing; while the offline error is visible, a tap only pulses that
                        // text.
                        if (view.watchVideoButton.spinning) return@setOnClickListener
                        if (view.errorText.visibility == View.VISIBLE) {
                            view.errorText.pulse()
                            return@setOnClickListener
                        }
                        view.watchVideoButton.spinning = true
                        coroutineScope.launch(Dispatchers.Main) {
                            try {
                                advertisement.showRewardedAd()
                            } finally {
                                view.watchVideoButton.spinning = false
                            }
                        }
                    }
                    // Dismissing triggers onAdBreakDialogDismissed, which may reschedule the
                    // popup; that new job then waits in awaitScreen, because Subscription is not a
                    // suitable screen.
                    view.premiumButton.setOnClickListener {
                        dialogContainer.dismiss(view)
                        navigation.navigate(ScreenName.Subscription, SubscriptionOrigin.RequiredAdPopup)
                    }
                    // Shows the error text while there is no network
                    observer.collect { networkState ->
                        logger.debug { "Network state: $networkState" }
                        view.errorText.visibility =
                            if (networkState == NetworkState.Connected) View.GONE else View.VISIBLE
                    }
                }
            }
        } else {
            logger.debug { "Ad break dialog is already shown or scheduled" }
        }
    }

    /**
     * Called when [dialog] was dismissed
     */
    private fun onAdBreakDialogDismissed(dialog: AdvertisementPopupView) {
        // Only the current popup clears the shared state; a stale popup's dismissal leaves a newer
        // one untouched.
        if (dialog == this.dialog) {
            this.dialog = null
            dialogJob = null
        } else {
            logger.warn { "Dismissed dialog is not the current ad break dialog" }
        }
        if (isTriggered()) {
            logger.debug { "Ad break is still triggered, showing dialog again" }
            // dialog and dialogJob were cleared above, so the guard in showAdBreakDialog lets this
            // reschedule through.
            showAdBreakDialog(
                delay = 150
            )
        } else {
            logger.debug { "Ad break is not triggered anymore" }
        }
    }

    /**
     * Any state other than Accounting counts as not triggered.
     */
    private fun isTriggered(): Boolean {
        return (advertisementWatcher.currentModel as? AdvertisementState.Accounting)?.trigger ?: false
    }

    /**
     * Suspends until the active screen and top card match allow showing the dialog
     */
    private suspend fun awaitScreen(): Boolean {
        // Without a signed-in actor no screen qualifies, and the popup is skipped.
        val actorUserId = actorManager.userId ?: return false
        // combine emits a pair whenever either flow emits, once both have emitted; firstOrNull
        // suspends until a pair passes, and yields null, mapped to false, only if the flows
        // complete first.
        topCardMatchManager.activeMatch.combine(
            navigation.navigatorController.navigatorState
        ) { topCardMatch, navigatorState -> topCardMatch to navigatorState }
            .firstOrNull { pair ->
                pair.second.activeScreen?.let { activeScreen ->
                    logger.debug { "activeScreen=$activeScreen, topCardMatch=${toString(pair.first)}" }
                    // A screen passes when it is not Loading or Subscription, is not hosted as an
                    // overlay or dialog, and the top card match allows interruption.
                    return@firstOrNull isSuitable(activeScreen.name) &&
                            activeScreen.host != NavigationHost.Overlay &&
                            activeScreen.host != NavigationHost.Dialog &&
                            isSuitable(pair.first, actorUserId)
                } ?: false
            } ?: return false
        return true
    }

    private fun isSuitable(screenName: ScreenName) =
        screenName != ScreenName.Loading &&
                screenName != ScreenName.Subscription

    /**
     * A null match is suitable; otherwise any listed condition makes it unsuitable, e.g. a match
     * in focus mode or one waiting for a backend move blocks the popup.
     */
    private fun isSuitable(topCardMatch: TopCardMatch?, actorUserId: String): Boolean {
        return topCardMatch?.let { top ->
            top.waitingForBackendMove ||
                    top.isActive(actorUserId) ||
                    !top.match.isAnyActive ||
                    top.match.finished ||
                    top.focusMode ||
                    (top.match as? Match)?.hasUnseenMoves == true
        } != true
    }

    /**
     * Builds a compact description of the top card match for the debug log in awaitScreen.
     */
    private fun toString(topCardMatch: TopCardMatch?): String {
        return buildString {
            if (topCardMatch == null) append("<null>")
            else append("waitingForBEMove=").append(topCardMatch.waitingForBackendMove)
                .append(",focusMode=").append(topCardMatch.focusMode)
                .append(",match=").append(topCardMatch.match)
                .append(",hasUnseenMoves=")
                .append((topCardMatch.match as? Match)?.hasUnseenMoves)
        }
    }

}
