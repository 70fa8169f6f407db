/*
 * Connects the main screen's view binding to a MainViewModel. It builds sub-controllers for
 * screens, overlays, notifications, advertisements, the wallet and the session indicator, and
 * routes the card stack's callbacks to them and to the view model. Assigning viewModel drops
 * earlier subscriptions and then collects the store's state. ModelWatcher instances diff that
 * state and push it into the card stack and the wallet. Keyboard height from the application
 * window goes out to the screen, card stack, bottom sheet and dialog containers. onDestroy tears
 * the parts down, and handleBack asks the dialog container before the bottom sheet.
 */
package com.obledex.app.screens.main

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isInvisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.obledex.app.advertisement.ui.AdvertisementPopupController
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.Settings
import com.obledex.app.core.android.view.ApplicationWindow
import com.obledex.app.core.android.view.window
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.components.cardstack.model.CardStackState
import com.obledex.app.core.components.cardstack.view.CardStackListener
import com.obledex.app.core.components.notification.DefaultNotificationController
import com.obledex.app.core.coroutines.JobDisposable
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.events.ErrorData
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.feature.legacy.R
import com.obledex.app.feature.legacy.databinding.MainLayoutBinding
import com.obledex.app.navigator.MainScreenVisibilities
import com.obledex.app.navigator.OverlayController
import com.obledex.app.navigator.ScreenController
import com.obledex.app.notifications.NotificationsHandler
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Controller for the [com.obledex.app.feature.legacy.databinding.MainLayoutBinding]
 */
class MainLayoutController(
    val binding: MainLayoutBinding,
    val lifecycleOwner: LifecycleOwner,
) : KoinComponent {

    private val logger: Logger = EloLogger()

    internal val context: Context = binding.root.context

    /**
     * Shared with ScreenController, which receives this same instance.
     */
    private val visibilities = MainScreenVisibilities(context, binding)

    /**
     * Drawn as the wallet image; its notch visibility is set to the inverse of the card stack's
     * visibility in the listener below.
     */
    private val walletNotchDrawable = WalletNotchDrawable()

    /**
     * Public, and also handed to NotificationsHandler, so both paths show notifications through
     * this one instance.
     */
    val notificationController = DefaultNotificationController(
        rootController = binding.mainLayout,
        toolbarController = binding.bottomSheetContainer,
        topCardMatchManager = get()
    )

    private val advertisementController = AdvertisementPopupController(
        lifecycleOwner, binding.dialogContainer, binding.mainLayout
    )

    private val notifications = NotificationsHandler(
        context, lifecycleOwner,
        notificationController, binding.dialogContainer
    )

    private val screenController = ScreenController(
        binding,
        lifecycleOwner,
        visibilities
    )

    private val overlayNavigatorController =
        OverlayController(binding, lifecycleOwner, get())

    /**
     * The six get() calls are resolved from Koin by parameter type and position; the coroutine
     * scope is tied to the owner's lifecycle.
     */
    private val walletController = CardStackWalletController(
        binding,
        get(), get(), get(), get(), get(), get(),
        lifecycleOwner.lifecycle.coroutineScope
    )

    private val sessionIndicator = MainLayoutSessionIndicator(binding, lifecycleOwner)

    private val disposable = CompositeDisposable()

    /**
     * The identity check stops a repeated assignment of the same instance from cancelling and
     * restarting its collectors. Assigning null clears subscriptions and still passes null to the
     * notifications and wallet controllers, but skips onViewModel.
     */
    var viewModel: MainViewModel? = null
        set(value) {
            if (field === value) return
            disposable.clear()
            binding.screenSwitcher.detach()
            field = value

            if (value != null) onViewModel(value)
            notifications.setViewModel(value)
            walletController.setViewModel(value)
        }

    /**
     * Only releases resources; subscriptions started in onViewModel end through
     * disposable.dispose(), since the viewModel property itself is left set.
     */
    fun onDestroy() {
        sessionIndicator.dispose()
        binding.dialogContainer.destroy()
        binding.screenSwitcher.destroy()
        advertisementController.dispose()
        screenController.dispose()
        overlayNavigatorController.dispose()
        notifications.dispose()
        binding.cardstack.onDestroyed()
        disposable.dispose()
        walletController.dispose()
    }

    /**
     * Inflated once with mainLayout only for layout parameters (not attached), then reused by
     * every showToast call.
     */
    private val toastView = LayoutInflater.from(context)
        .inflate(R.layout.custom_toast, binding.mainLayout, false)

    /**
     * byRef means the card stack gets new items only when the list reference changes, not when the
     * same list is mutated.
     */
    private val cardStackWatcher = ModelWatcher.build<CardStackState> {
        watch(CardStackState::items, byRef(),
            onChanged = {
                binding.cardstack.setItems(it)
        })
    }

    /**
     * The navigation bar, wallet and divider start 1000dp below their place, and the bar and card
     * stack background start invisible, so nothing shows before other code moves them in.
     */
    init {
        val dp1000 = context.dpToPx(1000f)
        binding.navigationBar.root.isInvisible = true
        binding.navigationBar.root.translationY = dp1000
        binding.walletLayout.root.translationY = dp1000
        binding.walletBottomDivider.translationY = dp1000
        binding.cardstackBackground.isInvisible = true
    }

    private val watcher = ModelWatcher.build<MainViewState> {
        watch(MainViewState::cardStackState, byRef(),
            onChanged = { cardStackWatcher.invoke(it) }
        )

        // Compares whole states with a custom test, so updateWallet runs only when cardItems
        // changes by reference or hasActorPlayedAnyGame or activeMatchCount changes; every other
        // field is ignored.
        watch({ it }, { old, new ->
            old.cardItems !== new.cardItems ||
                    old.hasActorPlayedAnyGame != new.hasActorPlayedAnyGame ||
                    old.activeMatchCount != new.activeMatchCount
        }, onChanged = walletController::updateWallet)
    }

    init {
        // May return null, which is why the listener calls it with a safe call.
        val tooltips = CardStackTooltips.create(
            get<Settings>(),
            binding.cardstack,
            get<TopCardMatchManager>(),
            get<ActorManager>(),
            false,
        )

        binding.cardstack.setListener(object : CardStackListener {
            // visibility runs from 0 (collapsed) to 1 (expanded); at 0.25 the wallet notch gets
            // 0.75. Only the exact ends dispatch Collapse or Expand, so values in between, such as
            // during a drag, dispatch nothing.
            override fun onVisibilityChanged(visibility: Float) {
                screenController.onCardStackVisibilityChanged(visibility)
                walletController.onCardStackVisibilityChanged(visibility)
                viewModel?.cardStack?.onStackVisiblityChanged(visibility = visibility)

                walletNotchDrawable.setNotchVisibility(1f - visibility)

                if (visibility == 0f) {
                    viewModel?.dispatch(MainEvent.CollapseCardStack)
                } else if (visibility == 1f) {
                    viewModel?.dispatch(MainEvent.ExpandCardStack)
                }
            }

            override fun onTopCardChanged(
                cardModel: CardModel?,
                state: CardState?,
                isFocusMode: Boolean,
            ) {
                viewModel?.cardStack?.onTopCardChanged(cardModel, state, isFocusMode)
            }

            override fun onCardsUpdated(cardModels: List<CardModel>) {
                viewModel?.cardStack?.onCardsUpdated(cardModels)
                tooltips?.onCardsUpdated(cardModels)
            }

            override fun onCardRemoved(cardModel: CardModel) {
                viewModel?.cardStack?.onCardRemoved(cardModel)
            }

            override fun onCardReady(cardModel: CardModel) {
                viewModel?.cardStack?.onCardReady(cardModel)
            }
        })
        // Tapping the dim background behind the stack asks the view model to collapse it.
        binding.cardstackBackground.setOnClickListener {
            viewModel?.onCollapseCardStackClicked()
        }

        // the window is neither resized nor panned; the keyboard height is forwarded to the views instead
        binding.root.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // The insets are returned unconsumed so other views still get them; a top inset of 24px
        // gives the bottom sheet a 24px top margin.
        binding.mainLayout.setOnApplyWindowInsetsListener { _, insets ->
            advertisementController.onWindowInsetsChanged(insets)

            binding.bottomSheetContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.systemWindowInsetTop
            }

            insets
        }
        // The containers need the owner so their own work follows this screen's lifecycle.
        binding.cardstack.setLifecycleOwner(lifecycleOwner)
        binding.bottomSheetContainer.setTheLifecycle(lifecycleOwner.lifecycle)
        binding.popupContainer.setLifecycleOwner(lifecycleOwner)
        binding.dialogContainer.setLifecycleOwner(lifecycleOwner)

        // The notch's corners match the card corners. The background is cleared afterwards so only
        // the tinted drawable shows.
        walletNotchDrawable.setCornerRadius(
            context.resources.getDimensionPixelSize(R.dimen.card_view_corner_radius)
        )
        walletNotchDrawable.setTintList(get<ColorScheme>().getBaseColorSL())
        binding.walletLayout.wallet.setImageDrawable(walletNotchDrawable)
        binding.walletLayout.wallet.background = null
    }

    private fun onViewModel(viewModel: MainViewModel) {
        val coroutineScope = lifecycleOwner.lifecycle.coroutineScope

        // launchWhenResumed suspends collection while the owner is not resumed, so the watchers
        // see no state then; wrapping the job in JobDisposable lets the viewModel setter cancel
        // it.
        disposable += JobDisposable(coroutineScope.launchWhenResumed {
            viewModel.store.state.collect { watcher.invoke(it) }
        })

        screenController.setNavigatorController(viewModel.navigator.navigatorController)
        overlayNavigatorController.setNavigator(viewModel.navigator.overlayNavigator)

        // Called on each view model attachment.
        advertisementController.start()

        val applicationWindow = get<ApplicationWindow>()
        // Plain launch, unlike the state collector, so keyboard heights are still forwarded while
        // the owner is only started.
        disposable += JobDisposable(coroutineScope.launch {
            applicationWindow.keyboardHeight.collect { height ->
                binding.screenSwitcher.screenView
                    ?.onKeyboardHeightChanged(height)
                // the cardstack only follows the keyboard while fully expanded, or when the keyboard closes
                if (height == 0 || binding.cardstack.stackVisibility == 1f) {
                    // Example: with the stack at 0.5, a keyboard height of 800 is skipped, but the
                    // later 0 on closing is still delivered, so the stack is never left shifted.
                    binding.cardstack.onKeyboardHeightChanged(height)
                }
                binding.bottomSheetContainer.onKeyboardHeightChanged(height)
                binding.dialogContainer.onKeyboardHeightChanged(height)

            }

        })

        // show application error messages, including event correlationId
        if (!viewModel.eloConfig.isLiveApp) {
            // Registered only when the config is not the live app; only events carrying ErrorData
            // pass the filter, and the safe cast also skips any that don't.
            disposable += JobDisposable(coroutineScope.launchWhenResumed {
                get<SessionManager>().events
                    .filter { it.data is ErrorData }
                    .collect { event ->
                        val eventData = event.data as? ErrorData ?: return@collect

                        val name = eventData.name
                        val code = eventData.code
                        val correlationId = event.correlationId
                        val message = eventData.message

                        // One line per non-null field under a fixed header; an event with only a
                        // name and a code gives three lines.
                        showToast(
                            buildString {
                                appendLine("ErrorEvent")
                                if (name != null) append("Name: ").appendLine(name)
                                if (code != null) append("Code: ").appendLine(code)
                                if (correlationId != null) append("CorrelationId: ").appendLine(correlationId)
                                if (message != null) append("Message: ").appendLine(message)
                            },
                            context
                        )
                    }
            })
        }
    }

    @Suppress("SameParameterValue")
    internal fun showToast(text: CharSequence, context: Context) {
        // Shows the shared toastView at the top-start corner with no offset; if the view has no
        // R.id.text child, the text is not set but the toast still shows.
        Toast(context).apply {
            toastView.findViewById<TextView>(R.id.text)?.text = text
            view = toastView
            setGravity(Gravity.START or Gravity.TOP, 0, 0)
            show()
        }
    }

    /* PUBLIC API */

    fun handleBack(): Boolean =
        when {
            // The dialog container is asked first and the bottom sheet second. false tells the
            // caller that nothing here consumed the back press.
            binding.dialogContainer.handleBack() -> true
            binding.bottomSheetContainer.handleBack() -> true
            else -> false
        }
}
