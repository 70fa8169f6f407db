/*
 * Shows a game invitation card built from GameCardState.Invitation: a headline, a QR code for the
 * invitation link, share buttons and a subline that rotates. The watcher sends each kind of state
 * change to its own render method. A new match context sets the text colors, a new context or link
 * starts or cancels QR rendering, and a new share list rebuilds the buttons. QR rendering runs in
 * a disposable coroutine scope: it loads the game icon, draws the QR code over it and rounds the
 * corners, then puts the bitmap on screen once the lifecycle is resumed. The owner must call
 * dispose() to stop that scope and free the held bitmap.
 */
package com.obledex.app.game.gamecard.view.invitation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import coil.ImageLoader
import coil.request.ImageRequest
import coil.size.PixelSize
import coil.transform.RoundedCornersTransformation
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.launchWhenResumed
import com.obledex.app.core.withAlpha
import com.obledex.app.game.R
import com.obledex.app.game.gamecard.bloc.GameCardEvent
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.github.sumimakito.awesomeqr.AwesomeQRCode
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import org.koin.core.context.GlobalContext
import splitties.resources.drawable
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.add
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent

class GameCardInvitationView(context: Context) : AbstractBlocView<GameCardState, Any>(context), Disposable {

    private val logger: Logger = EloLogger()

    /**
     * Attached to every log call of this view; stays null until the owner sets it.
     */
    var marker: Marker? = null

    /**
     * Only Invitation states are handled, through a child watcher registered under that class;
     * other GameCardState types have no handler here.
     */
    override val watcher: ModelWatcher<GameCardState> = ModelWatcher.Builder<GameCardState>().apply {

        childWatchers[GameCardState.Invitation::class.java] = ModelWatcher.Builder<GameCardState.Invitation>().apply {
            // With byRef(), the headline and text colors are refreshed only when a different match
            // context instance arrives.
            watch(GameCardState.Invitation::matchContext, byRef()) { matchContext ->
                renderMatchContext(matchContext)
            }
            // re-render when the match context instance or the invitation link changed
            watch({ it }, { old, new ->
                old.matchContext !== new.matchContext || old.invitationLink != new.invitationLink
            }) { state ->

                logger.debug(marker = marker) { "blah: ${state.invitationLink}" }

                val link = state.invitationLink
                // Without a link, only the pending render is cancelled; an already shown QR code,
                // the progress indicator and the subline keep their current state.
                if (link == null) {
                    qrCodeJob?.cancel()
                    qrCodeJob = null
                } else {
                    renderQrCode(state.matchContext, link.url)
                }
            }
            // The share list is compared with byRef(), so the buttons are rebuilt only for a new
            // list instance.
            watch(GameCardState.Invitation::share, byRef()) { share ->
                renderShareButtons(share)
            }
        }.build()
    }.build()

    private val headline = textView {
        textAppearance = R.style.Text_Sub1
        gravity = Gravity.CENTER
    }

    /**
     * INVISIBLE rather than GONE keeps its 200dp box in the constraint chain, so the layout does
     * not jump when the first QR code appears.
     */
    private val qrCode = imageView {
        visibility = View.INVISIBLE
    }

    /**
     * Centered over qrCode in init and hidden once the first QR bitmap is shown; the three
     * indicator colors are the scheme's content color at full, 75% and 50% alpha.
     */
    private val progressIndicator = CircularProgressIndicator(this.context).apply {
        id = View.NO_ID
        isIndeterminate = true
        val color = GlobalContext.get().get<ColorScheme>().contentColor
        setIndicatorColor(color, withAlpha(color, 0.75F), withAlpha(color, 0.5F))
        // 2dp in pixels, e.g. density 3 gives 6 px.
        trackThickness = (2 * resources.displayMetrics.density).toInt()
        trackColor = Color.TRANSPARENT
        indicatorInset = 0
        indeterminateTintList = Color.WHITE.toColorStateList()
    }

    private val buttons = view(::LinearLayout) {
        orientation = LinearLayout.VERTICAL
    }

    /**
     * No iconTint is set, so the WhatsApp icon keeps its own colors, while shareButton tints its
     * icon black.
     */
    private val whatsAppButton = DefaultButton(this.context).apply {
        id = View.NO_ID
        icon = drawable(R.drawable.icon_whatsapp)
        iconGravity = MaterialButton.ICON_GRAVITY_START
        iconSize = (24 * resources.displayMetrics.density).toInt()
        backgroundTintList = Color.WHITE.toColorStateList()
        setTextColor(Color.BLACK)
        setText(R.string.share_item_title_whatsapp)
        compoundDrawableTintList = null
    }

    private val shareButton = DefaultButton(this.context).apply {
        id = View.NO_ID
        icon = drawable(R.drawable.icon_share)
        iconGravity = MaterialButton.ICON_GRAVITY_START
        iconTint = Color.BLACK.toColorStateList()
        iconSize = (24 * resources.displayMetrics.density).toInt()
        backgroundTintList = Color.WHITE.toColorStateList()
        setTextColor(Color.BLACK)
        setText(R.string.share_item_title_link)
        compoundDrawableTintList = null
    }

    /**
     * Entries are picked with lastSublineIndex modulo the array size, e.g. with 3 entries: 0, 1,
     * 2, 0…; the array must not be empty, since modulo by zero throws.
     */
    private val sublines = resources.getStringArray(R.array.game_card_invitation_subline)
    private var lastSublineIndex = 0

    private val subline = textView {
        textAppearance = R.style.Text_Body2
        // The first entry is shown at construction, which leaves the index at 1 for the first
        // rotation.
        text = sublines[(lastSublineIndex++) % sublines.size]
        gravity = Gravity.CENTER
        visibility = View.INVISIBLE
        // Three reserved lines keep the subline's height steady when entries of different lengths
        // rotate in.
        minLines = 3
    }

    /**
     * Disposes the scope that QR jobs are launched in, then recycles the bitmap the image view was
     * showing.
     */
    override fun dispose() {
        coroutineScope.dispose()
        qrBitmap?.recycle()
        qrBitmap = null
    }

    override fun isDisposed(): Boolean {
        return coroutineScope.isDisposed()
    }

    /**
     * The headline embeds the game package name; the subline uses the same text color at 70%
     * alpha.
     */
    private fun renderMatchContext(matchContext: AbstractMatchContext) {
        headline.setTextColor(matchContext.gamePackage.textColor)
        headline.text = resources.getString(R.string.game_card_invitation_headline, matchContext.gamePackage.name)

        subline.setTextColor(withAlpha(matchContext.gamePackage.textColor, 0.7F))
    }

    /**
     * renderQrCode and the watcher cancel this job themselves before they replace or clear it, so
     * at most one render is in progress at a time.
     */
    private var qrCodeJob: Job? by AutoCancelJobDelegate()

    /**
     * SupervisorJob keeps one failed job from cancelling the scope; the handler logs uncaught
     * exceptions instead of passing them on.
     */
    private val coroutineScope = DisposableCoroutineScope(SupervisorJob() + CoroutineName("AbstractListAdapter") +
            CoroutineExceptionHandler { _, _ ->
        logger.error(marker = marker) { "exception in coroutine" }
    })

    /**
     * Written only inside the resumed main-thread block, and recycled there or in dispose.
     */
    private var qrBitmap: Bitmap? = null

    private fun renderQrCode(matchContext: AbstractMatchContext, link: String) {
        logger.debug(marker = marker) { "renderQrCode" }

        qrCodeJob?.cancel()
        qrCodeJob = coroutineScope.launch {
            // 100dp in pixels, e.g. density 2 gives 200 px; the 200dp image view stretches the
            // result with FIT_XY, so it is scaled up by two.
            val size = (100 * resources.displayMetrics.density).toInt()

            val imageLoader: ImageLoader = this@GameCardInvitationView.imageLoader.imageLoader

            // The icon is requested at the QR size with hardware bitmaps disabled, because a
            // hardware bitmap's pixels cannot be read to draw a background; a result that is not a
            // BitmapDrawable leaves the background null.
            val result = imageLoader.execute(ImageRequest.Builder(context)
                    .data(matchContext.gamePackage.iconUrl)
                    .size(size)
                    .allowHardware(false)
                    .build())

            // the game icon is used as background of the QR code
            val background = (result.drawable as? BitmapDrawable)?.bitmap

            // If rendering throws, the error is logged, the job ends and the previous QR image and
            // the progress indicator stay as they were.
            val newQrBitmap = try {
                AwesomeQRCode.Renderer()
                        .contents(link)
                        .size(size)
                        .margin((6 * resources.displayMetrics.density).toInt())
                        .whiteMargin(true)
                        .background(background)
                        .roundedDots(false)
                        .autoColor(false)
                        .colorDark(Color.BLACK)
                        .colorLight(Color.WHITE)
                        .render()
            } catch (t: Throwable) {
                logger.error(marker = marker) { "QR code rendering failed: $t" }
                return@launch
            }

            // The previous bitmap is recycled once the new one is displayed, so at most one
            // rendered QR bitmap is held.

            val transformation = RoundedCornersTransformation(6F * resources.displayMetrics.density)
            val bitmapPool = this@GameCardInvitationView.imageLoader.imageLoader.bitmapPool

            // The transformation may return a new bitmap; the unrounded original is then recycled
            // so that only the rounded copy is kept.
            val resizedBitmap =  transformation.transform(bitmapPool, newQrBitmap, PixelSize(size, size))

            if (resizedBitmap !== newQrBitmap)
                newQrBitmap.recycle()

            // Takes the view's own lifecycle, or else the owner's; without either, the rendered
            // bitmap is never shown and the job ends.
            val lifecycle = lifecycle ?: lifecycleOwner?.lifecycle ?: run {
                logger.error(marker = marker) { "no lifecycle set" }
                return@launch
            }

            // The swap waits until the lifecycle is resumed and runs on the main thread, because
            // views may only be touched there.
            launchWhenResumed(lifecycle) {
                withContext(Dispatchers.Main) {
                    qrCode.scaleType = ImageView.ScaleType.FIT_XY
                    qrCode.setImageBitmap(resizedBitmap)
                    // The check stops the bitmap that was just set from being recycled when the
                    // same instance comes back.
                    if (qrBitmap !== resizedBitmap)
                        qrBitmap?.recycle()
                    qrBitmap = resizedBitmap
                    // Only the first render visibly changes these; later renders animate views
                    // that are already in their target state.
                    progressIndicator.animateVisibility(View.GONE)
                    qrCode.animateVisibility(View.VISIBLE)
                    subline.animateVisibility(View.VISIBLE)

                    // rotate through the sublines every 10 seconds
                    repeat(Int.MAX_VALUE) { repetition ->
                        delay(10.seconds)
                        // Every 10 seconds the subline fades out, takes the next entry and fades
                        // back in; the loop ends only when its coroutine is cancelled, because
                        // delay is cancellable.
                        subline.animateVisibility(View.INVISIBLE)
                        subline.text = sublines[(lastSublineIndex++) % sublines.size]
                        subline.animateVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * Views are removed first, since adding a button that still has a parent throws. The link
     * button is added every time, and the WhatsApp button only if the list contains it. For
     * example, a list of only Link gives a single button with no top margin.
     */
    private fun renderShareButtons(share: List<ShareItemType>) {
        buttons.removeAllViews()
        val hasWhatsApp = share.contains(ShareItemType.WhatsApp)
        if (hasWhatsApp) {
            buttons.addView(whatsAppButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1.0F
                gravity = Gravity.FILL_HORIZONTAL
            })
            // While no bloc is attached, clicks are dropped.
            whatsAppButton.setOnClickListener { bloc?.add(GameCardEvent.ShareClicked(ShareItemType.WhatsApp)) }
        }
        buttons.addView(shareButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // The gap is needed only when the WhatsApp button sits above.
            topMargin = if (hasWhatsApp) spacings.dip.sm else 0
            weight = 1.0F
            gravity = Gravity.FILL_HORIZONTAL
        })
        shareButton.setOnClickListener { bloc?.add(GameCardEvent.ShareClicked(ShareItemType.Link)) }
    }

    init {
        // Headline, qrCode, buttons and subline form one packed vertical chain, centered as a
        // group; the chain style goes on the headline because it heads the chain, and the top
        // margin keeps clear of the card title area.
        add(headline, lParams(matchConstraints, wrapContent) {
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            horizontalMargin = spacings.dip.sm
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            topToTop = PARENT_ID
            topMargin = resources.getDimensionPixelSize(R.dimen.card_title_height)
            bottomToTop = qrCode.existingOrNewId
        })
        add(qrCode, lParams((200 * resources.displayMetrics.density).toInt(), (200 * resources.displayMetrics.density).toInt()) {
            topToBottom = headline.existingOrNewId
            topMargin = spacings.dip.l
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToTop = buttons.existingOrNewId
        })
        // Tied to qrCode on all four sides, the 24dp indicator sits in the middle of the QR box.
        add(progressIndicator, lParams((24 * resources.displayMetrics.density).toInt(), (24 * resources.displayMetrics.density).toInt()) {
            leftToLeft = qrCode.existingOrNewId
            topToTop = qrCode.existingOrNewId
            rightToRight = qrCode.existingOrNewId
            bottomToBottom = qrCode.existingOrNewId
        })
        // Wraps its width around the buttons, whose MATCH_PARENT width fills this container.
        add(buttons, lParams(wrapContent, wrapContent) {
            topToBottom = qrCode.existingOrNewId
            topMargin = spacings.dip.l
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToTop = subline.existingOrNewId
        })
        // Anchored to the parent's bottom, which closes the chain.
        add(subline, lParams(matchConstraints, wrapContent) {
            topToBottom = buttons.existingOrNewId
            topMargin = spacings.dip.sm
            horizontalMargin = spacings.dip.sm
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
        })
    }

}
