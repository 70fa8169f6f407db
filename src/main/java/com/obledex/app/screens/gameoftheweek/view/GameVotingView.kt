/*
 * Shows one game in a weekly vote as a card: a rounded icon, a video player or rotating
 * screenshots laid over that icon, the game name, info and vote buttons, and the placing with its
 * vote count. The ModelWatcher drives all rendering. A change of package or package JSON reloads
 * the icon, cancels the previous media coroutine and starts a new one. A change of actorVoted
 * either animates the vote state or sets it directly. The media job is shared by the watcher,
 * renderVideoOrScreenshots and onModelCleared, and the last of these cancels it and clears the
 * image and the player.
 */
package com.obledex.app.screens.gameoftheweek.view

import android.content.Context
import android.graphics.Outline
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.text.inSpans
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.coroutineScope
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.mapToView
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.EloPlayerView
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.Disposable
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.gameoftheweek.model.GameVoting
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.view
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import java.util.Locale
import kotlin.time.Duration.Companion.seconds

class GameVotingView(context: Context): AbstractModelView<GameVoting>(context) {

    override val watcher: ModelWatcher<GameVoting> = ModelWatcher.Builder<GameVoting>().apply {
        watch({ it }, {
            // Uses reference inequality, so a new package or JSON object with equal content still
            // triggers a reload.
            old, new -> old.gamePackage !== new.gamePackage || old.packageJson !== new.packageJson
        }) { model ->
            renderGameIcon(model.gamePackage.iconUrl)
            // Cancelling first stops an endless screenshot loop from the previous game running
            // next to the new one.
            job?.cancel()
            // With no lifecycle owner the job stays null and no media is rendered. Otherwise the
            // block only runs while the lifecycle is resumed.
            job = lifecycleOwner?.lifecycle?.coroutineScope?.launchWhenResumed {
                renderVideoOrScreenshots(model)
            }

            gameName.text = model.gamePackage.name
        }
        // Value comparison on the nullable actorVoted, so only an actual change of vote state
        // re-renders.
        watch({ it }, { old, new -> old.actorVoted != new.actorVoted }) { model ->
            renderActorVoted(model)
        }
    }.build()

    /**
     * A 3 dp corner radius in pixels. At density 2 that is 6 px, and iconPadding is 8 px.
     */
    private val iconRadius = this.context.resources.displayMetrics.density * 3f
    private val iconPadding = (4 * this.context.resources.displayMetrics.density).toInt()

    private val iconOutlineProvider = object: ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Insets the clip by the padding so the rounded corners follow the padded content. A
            // 90 dp view at density 2 is 180 px, so the rect runs from 8 to 172 on each axis.
            outline.setRoundRect(iconPadding, iconPadding, view.width - iconPadding, view.height - iconPadding,
                iconRadius)
        }
    }

    private val gameIcon = view<ImageView> {
        outlineProvider = iconOutlineProvider
        clipToOutline = true
        setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
    }

    /**
     * Shares the icon's outline and padding, so video is clipped exactly like the icon. It starts
     * hidden.
     */
    private val gameVideo = EloPlayerView(context).apply {
        useController = false
        outlineProvider = iconOutlineProvider
        clipToOutline = true
        isVisible = false
        setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
    }
    private val gameName = view<TextView> {
        textAppearance = R.style.Text_Overline
        setTextColor(colorScheme.contentColorSL)

        gravity = Gravity.CENTER
    }

    /**
     * Heart badge at the icon's bottom-end corner. It marks that the actor has voted.
     */
    private val actorVoted =
        view<ImageView> {
            setImageDrawable(drawable(R.drawable.icon_favorite_filled))
            imageTintList = colorScheme.warningColor2SL
            scaleType = ImageView.ScaleType.FIT_XY

            isInvisible = true
        }
    /**
     * Two-line placing and vote count. It uses the same slot as voteButton.
     */
    private val votes =
        view<TextView> {
            gravity = Gravity.CENTER

            isInvisible = true
        }

    val infoButton = DefaultButton(this.context).apply {
        id = View.NO_ID

        makeIconButton(null, size = BaseButton.Size.Normal)
        updateBackgroundColor(colorScheme.baseColorSL)
        updateIconTint(colorScheme.contentColorSL)

        setIcon(drawable(R.drawable.icon_info_circle))
    }

    val voteButton = DefaultButton(this.context).apply {
        id = View.NO_ID

        makeIconButton(null, size = BaseButton.Size.Big)
        setIcon(drawable(R.drawable.icon_favorite))
        updateIconTint(colorScheme.contentColorSL)
        // Background colour 0 makes the button transparent.
        updateBackgroundColor(0)
        elevation = 0f
    }

    private var job: Job? = null

    init {
        addView(gameIcon, lParams(dip(90), dip(90)) {
            topToTop = PARENT_ID
            topMargin = spacings.dip.s
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })
        // Zero-size constraints pinned on all four sides make the player cover the icon's bounds
        // exactly.
        addView(gameVideo, lParams(MATCH_CONSTRAINT, MATCH_CONSTRAINT) {
            topToTop = gameIcon.existingOrNewId
            leftToLeft = gameIcon.existingOrNewId
            rightToRight = gameIcon.existingOrNewId
            bottomToBottom = gameIcon.existingOrNewId
        })
        addView(infoButton, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topToTop = gameIcon.existingOrNewId
            endToEnd = gameIcon.existingOrNewId
        })
        addView(gameName, lParams(MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topToBottom = gameIcon.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            leftMargin = spacings.dip.xxs
            rightMargin = spacings.dip.xxs
        })
        // Bias 1 pushes the button to the bottom of the space below the name. votes uses the same
        // constraints, and renderActorVoted decides which of the two is shown.
        addView(voteButton, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            verticalBias = 1f
            topToBottom = gameName.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
            bottomMargin = spacings.dip.sm
        })
        addView(votes, lParams(MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            verticalBias = 1f
            topToBottom = gameName.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            leftMargin = spacings.dip.xxs
            rightMargin = spacings.dip.xxs
            bottomToBottom = PARENT_ID
            bottomMargin = spacings.dip.sm
        })
        addView(actorVoted, lParams(dip(24), dip(24)) {
            endToEnd = gameIcon.existingOrNewId
            bottomToBottom = gameIcon.existingOrNewId
        })
    }

    /**
     * Releases the icon request, stops the media coroutine and detaches the player's source.
     */
    override fun onModelCleared() {
        imageLoader.clear(gameIcon)
        job?.cancel()
        gameVideo.url = null
    }

    private fun renderActorVoted(model: GameVoting) {
        // When the watcher's current model has the same game id, the change is animated. Otherwise
        // every view is set directly.
        if (watcher.currentModel?.gamePackage?.id == model.gamePackage.id) {
            animateActorVoted(model)
        }
        else {
            // Alphas are reset because a previous animation leaves voteButton at 0.
            votes.alpha = 1f
            actorVoted.alpha = 1f
            voteButton.alpha = 1f
            // For null, only the vote button shows. For true, the heart and votes show. For false,
            // votes show but the heart and button do not.
            votes.isInvisible = model.actorVoted == null
            actorVoted.isVisible = model.actorVoted == true
            voteButton.isVisible = model.actorVoted == null
            renderVotesText(model)
        }
    }

    /**
     * Waits for the next pre-draw so that layout is done before positions are measured for the
     * animation.
     */
    private fun animateActorVoted(model: GameVoting) {


        renderVotesText(model)

        actorVoted.isInvisible = true
        actorVoted.alpha = 0f

        val viewTreeObserver = actorVoted.viewTreeObserver

        val listener = object: ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (model.actorVoted == true) {
                    // The mapping's scale and translation are applied and then animated back to
                    // identity. The heart therefore moves from where mapToView places it relative
                    // to voteButton to its own layout position.
                    val mapping = actorVoted.mapToView(this@GameVotingView, voteButton)

                    this@GameVotingView.actorVoted.scaleX = mapping.scaleX
                    this@GameVotingView.actorVoted.scaleY = mapping.scaleY

                    this@GameVotingView.actorVoted.translationX = mapping.tx
                    this@GameVotingView.actorVoted.translationY = mapping.ty

                    this@GameVotingView.actorVoted.isVisible = true
                    this@GameVotingView.actorVoted.alpha = 0f

                    this@GameVotingView.actorVoted.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationX(0f)
                        .translationY(0f)
                        .setInterpolator(Interpolators.EASE_IN_EASE_OUT)
                        .setStartDelay(500)
                        .setDuration(1000)
                        .start()
                }

                // The button only fades out. Its visibility is left unchanged.
                voteButton.animate()
                    .alpha(0f)
                    .setStartDelay(500)
                    .setDuration(1000)
                    .start()

                // votes fades in here whatever actorVoted is.
                votes.isVisible = true
                votes.alpha = 0f
                votes.animate().alpha(1f).setStartDelay(500).setDuration(1000).start()

                // The captured observer may no longer be alive. In that case the view's current
                // observer is used, so the listener runs only once.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                }
                else {
                    actorVoted.viewTreeObserver.removeOnPreDrawListener(this)
                }
                // Returning true lets the pending draw go ahead.
                return true
            }
        }
        viewTreeObserver.addOnPreDrawListener(listener)

        // Forces a draw pass so that the pre-draw listener fires.
        actorVoted.invalidate()

        // Handle that would remove the pre-draw listener early; it is not kept.
        object: Disposable {
            override var isDisposed: Boolean = false

            override fun dispose() {
                // A second dispose call does nothing.
                if (isDisposed) {
                    return
                }
                isDisposed = true

                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(listener)
                }
                else {
                    actorVoted.viewTreeObserver.removeOnPreDrawListener(listener)
                }
            }
        }
    }

    /**
     * For placing 3 and votes 12, the first line is "3." and the second is the plural string for
     * 12. A null placing or vote count is shown as 0.
     */
    private fun renderVotesText(model: GameVoting) {
        val builder = SpannableStringBuilder()
        builder.inSpans(
            ForegroundColorSpan(colorScheme.contentColor),
            TextAppearanceSpan(context, R.style.Text_Sub1)
        ) {
            append("${model.placing ?: 0}.")
        }
        builder.inSpans(
            ForegroundColorSpan(colorScheme.neutralDarkColor),
            TextAppearanceSpan(context, R.style.Text_Caption)
        ) {
            append('\n')

            val count = model.votes ?: 0

            append(context.resources.getQuantityString(R.plurals.game_of_the_week_votes, count, count))
        }

        // Copies the builder into an immutable spanned text.
        votes.setText(SpannedString(builder))
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun renderVideoOrScreenshots(model: GameVoting) {
        val locale = Locale.getDefault()
        // Looks up a tutorial video and screenshots for the device's default locale.
        val videoUrl = model.packageJson.videoUrl("tutorial", locale)
        val screenshots = model.packageJson.screenshots(locale)

        // The player stays hidden until onReady reports with a null receiver.
        gameVideo.animateVisibility(View.INVISIBLE)

        gameVideo.onReady = {
            if (this == null) {
                gameVideo.animateVisibility(View.VISIBLE)
            }
        }
        gameVideo.playWhenReady = true

        when {
            // A video takes precedence, and screenshots are ignored.
            videoUrl != null -> gameVideo.url = model.gamePackage.videoUrl(videoUrl)
            // With no video and no screenshots, the plain icon stays.
            screenshots.isNullOrEmpty() -> return
            else -> {
                var index = 0
                // Loops until the job is cancelled. Every 5 seconds the icon is replaced by the
                // next screenshot, wrapping around: with 3 screenshots the order is 0, 1, 2, 0.
                // The first screenshot appears after 5 seconds.
                repeat(Int.MAX_VALUE) {
                    delay(5.seconds)

                    val screenshot = screenshots[index]

                    index = (index + 1) % screenshots.size

                    // No placeholder, so the previous image stays visible while the next one
                    // loads.
                    renderGameIcon(model.gamePackage.url("marketing/screenshots/$screenshot"), false)
                }
            }
        }
    }

    /**
     * Also used for the slideshow frames. It loads into gameIcon through the shared image loader.
     */
    fun renderGameIcon(url: String, withPlaceholder: Boolean = true) {
        imageLoader.renderGameIcon(gameIcon, url, false, withPlaceholder)
    }
}
