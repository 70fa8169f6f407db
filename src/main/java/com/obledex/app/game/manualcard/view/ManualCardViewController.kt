/*
 * Drives a manual card screen from a view model's state and turns taps into actions. State from
 * the view model's store reaches a ModelWatcher, which runs only the callbacks whose watched part
 * changed: background, title, manual page, how-to image, quit button, spinner and mute icon. Taps
 * either dispatch a ManualCardAction directly or open a bottom sheet or dialog whose buttons then
 * dispatch. Whenever the card lays out or a page finishes loading, the WebView's height is reset
 * to wrap its content before the next draw, and webViewHeightUpdate holds the pending request so
 * at most one is queued. State flows only after onBind, and onDestroyed cancels the pending height
 * update and destroys the WebView.
 */
package com.obledex.app.game.manualcard.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.android.utils.formatElapsedTime
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.components.dialog.DialogController
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.subscribeAt
import com.obledex.app.game.R
import com.obledex.app.game.databinding.ManualCardViewBinding
import com.obledex.app.game.gamecard.view.PlayerInfoView
import com.obledex.app.game.manualcard.model.ManualCardAction
import com.obledex.app.game.manualcard.model.ManualCardViewState
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel
import kotlin.time.Duration.Companion.milliseconds
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * View controller for the manual card; as a KoinComponent it fetches the image loader, the current
 * EloActivity and the DialogManager with get(), the last two only when they are needed.
 */
class ManualCardViewController(
    layoutInflater: LayoutInflater,
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : DisposableViewController<ManualCardViewBinding, ManualCardViewModel>(context), KoinComponent {
    private val logger = EloLogger()

    override val binding: ManualCardViewBinding = ManualCardViewBinding.inflate(layoutInflater, null, false)
    private val imageLoader: EloImageLoader = get()
    /**
     * The pre-draw request currently queued by updateWebViewHeight, or null; it is disposed before
     * being replaced so older listeners cannot pile up.
     */
    private var webViewHeightUpdate: Disposable? = null

    /**
     * The two watches that select the whole state with { it } supply their own change test, so
     * their callbacks run only when a listed field differs: by reference for matchContext, match,
     * nextMatch and error, and by equality for gameBookmark and actorUserId.
     */
    private val watcher = ModelWatcher.Builder<ManualCardViewState>().apply {
        watch(ManualCardViewState::background) { background ->
            binding.manualCardView.setBackgroundUri(background?.url)
            // With no background the card becomes transparent instead of keeping the previous
            // colour.
            binding.manualCardView.setCardBackgroundColor(background?.color ?: Color.TRANSPARENT)
        }
        watch(
            ManualCardViewState::matchContext,
            byRef()
        ) { updateButtonColor(it?.gamePackage) }
        watch(
            { it },
            { old, new ->
                old.matchContext !== new.matchContext ||
                        old.gameBookmark != new.gameBookmark
            }
        ) { state ->
            val gameName = state.matchContext?.gamePackage?.name
            // Example: a Default bookmark created 90 000 ms ago gives now minus creationDate.time
            // = 90 000, which is formatted as elapsed time and put into the string; a Temporary
            // bookmark uses the game name instead, and with no bookmark the title is just the game
            // name, null when there is no match context.
            binding.title.text = when {
                state.gameBookmark?.type == GameBookmarkType.Temporary ->
                    context.resources.getString(
                        R.string.manual_card_game_bookmark_temporary,
                        gameName,
                    )
                state.gameBookmark?.type == GameBookmarkType.Default ->
                    context.resources.getString(
                        R.string.manual_card_game_bookmark_default,
                        context.formatElapsedTime(
                            (EloClock.currentTimeMillis() - state.gameBookmark.creationDate.time).milliseconds
                        )
                    )
                else -> gameName
            }
        }
        // A null URL loads about:blank, so the page from an earlier state does not stay on screen.
        watch(ManualCardViewState::manualUrl) { manualUrl ->
            binding.webView.loadUrl(manualUrl ?: "about:blank")
        }
        // The how-to image and both links to the manual appear and disappear together; on null the
        // loader is cleared as well so an old image cannot show up later.
        watch(ManualCardViewState::howtoUrl) { howtoUrl ->
            if (howtoUrl == null) {
                binding.howto.visibility = View.GONE
                binding.toManualLinkIcon.visibility = View.GONE
                binding.toManualLink.visibility = View.GONE
                imageLoader.clear(binding.howto)
            } else {
                binding.howto.visibility = View.VISIBLE
                binding.toManualLinkIcon.visibility = View.VISIBLE
                binding.toManualLink.visibility = View.VISIBLE
                imageLoader.renderImage(binding.howto, howtoUrl)
            }
        }
        // The quit button is redrawn when match, nextMatch, actorUserId or error changes, even
        // though renderButton reads only match and actorUserId.
        watch(
            { it },
            { old, new ->
                old.match !== new.match ||
                        old.nextMatch !== new.nextMatch ||
                        old.actorUserId != new.actorUserId ||
                        old.error !== new.error
            }
        ) { renderButton(context, it) }
        watch(ManualCardViewState::isQuittingMatch) {
            // Shows a spinner on the quit button while a quit request is running.
            binding.btnCancelGame.setSpinning(it)
        }
        watch(ManualCardViewState::muted) {
            binding.muteButton.setImageResource(
                if (it) R.drawable.icon_sound_off else R.drawable.icon_sound_max
            )
        }
    }.build()

    /**
     * Listeners are attached once here; they reach the view model through viewModel?, so taps
     * before binding do nothing.
     */
    init {
        binding.lifecycleOwner = lifecycleOwner

        binding.backButton.setOnClickListener { viewModel?.dispatch(ManualCardAction.BackClicked) }

        // ############################################
        // ## Quit Match Button
        // ############################################
        binding.btnCancelGame.updateBackgroundColor(Color.WHITE)
        binding.btnCancelGame.setTextColor(Color.BLACK)

        // ############################################
        // ## Manual Webview
        // ############################################
        binding.title.visibility = View.INVISIBLE

        // set listener to manualCardView to get notified about size changes
        binding.manualCardView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            webViewHeightUpdate?.dispose()
            // Disposing first cancels a request that has not run yet, so each layout change leaves
            // one pre-draw listener.
            webViewHeightUpdate = updateWebViewHeight()
        }

        // set WebView
        with(binding.webView) {
            // Transparent so the card's own background colour shows behind the manual page.
            setBackgroundColor(Color.TRANSPARENT)
            with(settings) {
                allowFileAccess = true
                allowContentAccess = true
            }
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                }

                // The height is reset again once the page has loaded, because the content height
                // is only known then.
                override fun onPageFinished(view: WebView?, url: String?) {
                    logger.debug { "onPageFinished: visibility=${binding.manualCardView.visibility}" }
                    webViewHeightUpdate?.dispose()
                    webViewHeightUpdate = updateWebViewHeight()
                }
            }
        }

        binding.toManualLinkIcon.setOnClickListener {
            // webView.top is the WebView's offset within its parent, used here as the scroll
            // target for jumping from the how-to section to the manual.
            binding.scrollView.smoothScrollTo(0, binding.webView.top)
        }
        binding.toManualLink.setOnClickListener {
            binding.scrollView.smoothScrollTo(0, binding.webView.top)
        }

        // The shadow animates only when scrolling leaves or returns to the top: 0→40 fades it in,
        // 40→80 does nothing and 80→0 fades it out.
        binding.scrollView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (scrollY == 0 || oldScrollY == 0) {
                binding.shadow.animate().alpha(if (scrollY == 0) 0f else 1f)
            }
        }

        // ############################################
        // ## Buttons
        // ############################################

        binding.gameInfoPageHighscoreButton.setOnClickListener {
            viewModel?.onHighscoreClicked()
        }
        binding.reportGameError.setOnClickListener {
            // The activity is looked up when the button is tapped; if it has no dialog controller
            // the tap is ignored.
            val activity = get<EloActivity>()
            val dialogController = activity.dialogController ?: return@setOnClickListener

            // In report mode, OK in the feedback dialog first dispatches ReportGameError, then
            // opens the quit dialog in report mode.
            showMatchFeedbackDialog(dialogController, true)
        }
        binding.reportGameError.visibility = View.INVISIBLE

        binding.muteButton.setOnClickListener {
            viewModel?.dispatch(ManualCardAction.ToggleMuted)
        }
    }

    // Lets the WebView wrap its content again right before the next draw
    private fun updateWebViewHeight(): Disposable {
        val webView: View = binding.webView
        val vto = webView.viewTreeObserver
        // One-shot listener: on the next pre-draw it sets the height to WRAP_CONTENT, requests a
        // layout and unregisters itself; returning true lets that draw go ahead.
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                binding.webView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.webView.requestLayout()
                // The observer captured earlier can stop being alive, for example after the view
                // is attached again, so the view's current observer is used to remove the
                // listener.
                if (vto.isAlive) {
                    vto.removeOnPreDrawListener(this)
                } else {
                    webView.viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        }
        vto.addOnPreDrawListener(listener)
        // Invalidating asks for a draw, so the pre-draw listener runs soon instead of waiting for
        // some other change.
        webView.invalidate()
        // Disposing removes the listener if it has not run yet; the isDisposed flag makes any
        // later dispose call do nothing.
        return object : Disposable {
            override var isDisposed: Boolean = false

            override fun dispose() {
                if (isDisposed) return
                isDisposed = true
                if (vto.isAlive) {
                    vto.removeOnPreDrawListener(listener)
                } else {
                    webView.viewTreeObserver.removeOnPreDrawListener(listener)
                }
            }
        }
    }

    /**
     * Without a view model or a lifecycle owner on the binding, onBind returns before subscribing,
     * and the screen receives no state.
     */
    override fun onBind(viewModel: ManualCardViewModel?) {
        viewModel ?: return
        val lifecycleOwner = binding.lifecycleOwner ?: return
        val state = viewModel.store.state

        // Clears any image and shadow left from an earlier binding before the new state arrives.
        imageLoader.clear(binding.howto)
        binding.shadow.alpha = 0f

        // The tap reads watcher.currentModel at tap time, not the state at bind time. A finished
        // match that is not an offer opens the results dialog; a match with a wildcard player, an
        // offer, or a match the actor has not committed to is surrendered at once; only a
        // committed, unfinished match opens the quit sheet.
        binding.btnCancelGame.setOnClickListener {
            val state = watcher.currentModel
            val match = state?.match
            val isOffer = match is MatchOffer
            val hasWildcard = match?.players
                ?.any { it.type == PlayerType.Wildcard }
                ?: false
            val isMatchCommited = match?.isCommitted(watcher.currentModel?.actorUserId) == true

            if (!isOffer && match != null && match.finished) {
                val activity = get<EloActivity>()
                val dialogController = activity.dialogController ?: return@setOnClickListener
                showShowResultsDialog(dialogController)
            } else if (hasWildcard || isOffer || !isMatchCommited) {
                viewModel.dispatch(
                    ManualCardAction.QuitMatch(RemoteMatchApi.QuitReason.Surrender)
                )
            } else {
                showQuitMatchOverlay()
            }
        }

        // The subscription is tied to the lifecycle owner and added to disposable, and each new
        // state is passed to the watcher.
        disposable += state.subscribeAt(lifecycleOwner) { watcher(it) }
    }

    /**
     * Opens the quit options in a bottom sheet; hasAi tells the sheet whether any player in the
     * match is an AI.
     */
    private fun showQuitMatchOverlay() {
        val activity = get<EloActivity>()
        val bottomSheetController = activity.bottomSheetController ?: return

        val state = watcher.currentModel
        val actorUser = state?.actorUser
        val hasAi = state?.match?.players?.any { it.type == PlayerType.AI } ?: false

        val contentView = QuitMatchOverlayView(context, actorUser, hasAi).also { contentView ->
            contentView.setOnClick {
                when (it) {
                    is QuitMatchOverlayView.Action.Quit -> when (it.quitReason) {
                        // Change player first shows the player info; only when that finishes does
                        // it close the sheet, dismiss the card and show the dismissed notice.
                        RemoteMatchApi.QuitReason.ChangePlayer -> {
                            val actorUser = state?.actorUser ?: return@setOnClick
                            val match = state.match ?: return@setOnClick
                            PlayerInfoView.show(actorUser, match) {
                                bottomSheetController.dismiss(contentView)

                                viewModel?.dispatch(ManualCardAction.DismissCard)

                                showMatchDismissedDialog()
                            }
                        }
                        // A broken match is not quit directly but goes through the feedback
                        // dialog, whose text becomes the quit description; without a dialog
                        // controller the sheet stays open.
                        RemoteMatchApi.QuitReason.BrokenMatch -> {
                            val dialogController = activity.dialogController ?: return@setOnClick
                            bottomSheetController.dismiss(contentView)

                            showMatchFeedbackDialog(dialogController)
                        }
                        else -> {
                            // Any other reason closes the sheet and dispatches the quit with that
                            // reason unchanged.
                            bottomSheetController.dismiss(contentView)

                            viewModel?.dispatch(ManualCardAction.QuitMatch(it.quitReason))
                        }
                    }
                    QuitMatchOverlayView.Action.ShowResults -> {
                        // The sheet is closed before the dialog controller is checked, so it
                        // closes even if the results dialog cannot be shown.
                        bottomSheetController.dismiss(contentView)

                        val dialogController = activity.dialogController ?: return@setOnClick
                        showShowResultsDialog(dialogController)
                    }
                    QuitMatchOverlayView.Action.Reload -> {
                        bottomSheetController.dismiss(contentView)

                        viewModel?.dispatch(ManualCardAction.Reload)
                    }
                }
            }
        }

        // Tapping outside or the status bar closes the sheet; the handler returns true.
        bottomSheetController.showBottomSheet(
            icon = null,
            view = contentView,
            dismissOnOutsideTouch = true,
            statusBarHandler = {
                bottomSheetController.dismiss(contentView)
                true
            }
        )
    }

    private fun showMatchFeedbackDialog(
        dialogController: DialogController,
        isReportError: Boolean = false,
    ) {
        // The OK callback receives the feedback text, which is passed on as the description of the
        // quit.
        val contentView = MatchFeedbackDialogView(context, viewModel?.gameContext).apply {
            setOnCancel {
                dialogController.dismiss(this)
            }
            setOnOk {
                dialogController.dismiss(this)

                if (isReportError) {
                    viewModel?.dispatch(ManualCardAction.ReportGameError(it))
                }

                showQuitMatchDialog(it, dialogController, isReportError)
            }
        }
        dialogController.showDialog(contentView)
    }

    /**
     * Shows a dialog whose only action closes it and dispatches ShowResults.
     */
    internal fun showShowResultsDialog(
        dialogController: DialogController,
    ) {
        val contentView = QuitMatchDialogView(context, true).apply {
            setOnShowResults {
                dialogController.dismiss(this)

                viewModel?.dispatch(ManualCardAction.ShowResults)
            }
        }

        dialogController.showDialog(contentView, true)
    }

    internal fun showQuitMatchDialog(
        description: String,
        dialogController: DialogController,
        isReportError: Boolean = false,
    ) {
        // Quit dispatches a BrokenMatch quit with the description; restart dispatches the same
        // quit with the extra flag set to true, except in report mode, where it only closes the
        // dialog.
        val contentView = QuitMatchDialogView(context, isReportError = isReportError).apply {
            setOnQuitMatch {
                dialogController.dismiss(this)

                viewModel?.dispatch(
                    ManualCardAction.QuitMatch(RemoteMatchApi.QuitReason.BrokenMatch, description)
                )
            }
            setOnRestartMatch {
                dialogController.dismiss(this)

                if (isReportError) {
                    return@setOnRestartMatch
                }

                viewModel?.dispatch(
                    ManualCardAction.QuitMatch(
                        RemoteMatchApi.QuitReason.BrokenMatch,
                        description,
                        true,
                    )
                )
            }
        }

        dialogController.showDialog(contentView)
    }

    /**
     * The dismissed notice goes through the DialogManager from Koin rather than a dialog
     * controller, and its button only closes the notice.
     */
    internal fun showMatchDismissedDialog() {
        val dialog = alertDialog {
            setTitle(context.resources.getString(R.string.manual_card_dismissed_title))
            setMessage(context.resources.getString(R.string.manual_card_dismissed_message))
            setPositiveButton(button {
                setLabel(context.resources.getString(R.string.button_label_got_it))
                setActionButton(true)
                setListener { it.dismiss() }
            })
        }

        get<DialogManager>().show(dialog)
    }

    /**
     * Cancels a pending height request before destroying the WebView, so its listener cannot act
     * on a destroyed view; the WebView must not be used after this.
     */
    override fun onDestroyed() {
        super.onDestroyed()
        webViewHeightUpdate?.dispose()
        webViewHeightUpdate = null

        with(binding.webView) {
            stopLoading()
            destroy()
        }
    }

    /**
     * Without a game package the text falls back to white and the link icon's tint is cleared,
     * since a null tint list removes it.
     */
    private fun updateButtonColor(gamePackage: GamePackage?) {
        binding.reportGameError.setTextColor(gamePackage?.journeyHighlightColor ?: Color.WHITE)
        val tint = gamePackage?.textColor?.let { ColorStateList.valueOf(it) }
        binding.toManualLinkIcon.imageTintList = tint
        binding.toManualLink.setTextColor(gamePackage?.textColor ?: Color.WHITE)
    }

    /**
     * Sets the quit button's opacity, label and visibility, and whether the highscore button
     * shows. The button is drawn at half opacity once the actor has quit a Match.
     */
    private fun renderButton(context: Context, state: ManualCardViewState) {
        val match = state.match
        val actorUserId = state.actorUserId

        binding.btnCancelGame.alpha =
            if (match is Match && match.isQuit(actorUserId)) 0.5f else 1f

        val isOffer = match is MatchOffer
        val hasWildcard = match?.players
            ?.any { it.type == PlayerType.Wildcard }
            ?: false

        // Cases are checked in order. For example, an actor who is not the creator and has not
        // committed to a pool match sees refuse; the same actor on a non-pool match sees decline;
        // the creator of a running match sees quit.
        val actionLabel: String = when {
            // If the match is finished, the user can show the results
            match?.finished == true && !isOffer ->
                context.resources.getString(R.string.manual_card_quit_match_show_results)
            // If user is the creator of the pending offer, they can cancel their invitation
            isOffer && actorUserId == match?.creatorId ->
                context.resources.getString(R.string.manual_card_cancel_invitation_label)
            isOffer ->
                context.resources.getString(R.string.manual_card_leave_match_offer)
            else -> {
                // If user is not the creator and has not committed,
                // we can provide user with a local opt-out option
                val isMatchCommited = match?.isCommitted(actorUserId) == true
                val isCreator = actorUserId == match?.creatorId
                val optOutCommit = !isMatchCommited && !isCreator
                val canRefuse = optOutCommit && (match as? Match)?.poolMatch == true

                when {
                    canRefuse -> context.resources.getString(R.string.manual_card_button_label_refuse_match)
                    optOutCommit -> context.resources.getString(R.string.manual_card_button_label_decline)
                    else -> context.resources.getString(R.string.manual_card_quit_match_label)
                }
            }
        }

        binding.btnCancelGame.text = actionLabel
        // The quit button is hidden while there is no match at all.
        binding.btnCancelGame.isVisible = match != null
        // the highscore button is hidden for matches with a wildcard player and for match offers
        binding.gameInfoPageHighscoreButton.visibility =
            if (hasWildcard || isOffer) View.GONE else View.VISIBLE
    }
}
