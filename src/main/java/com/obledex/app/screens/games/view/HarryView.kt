/*
 * Shows a character animation with a text speech bubble pinned to its lower end, and loads that
 * animation in the background. Views are built and constrained once at construction.
 * loadAnimationPackage starts an IO coroutine in the lifecycle scope of lifecycleOwner and hands
 * the result to the view on the main thread. loadingJob is shared between that coroutine and
 * reset. reset clears the animation so that the next load call fetches it again. lifecycleOwner
 * must be set before loading, or nothing starts.
 */
package com.obledex.app.screens.games.view

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope

import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.components.lottie.view.LottieAnimationView
import com.obledex.app.feature.legacy.R

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

import splitties.dimensions.dip
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.endToEndOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.add
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.startMargin
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent

@SuppressLint("ViewConstructor")
class HarryView(context: Context):
    ConstraintLayout(context),
    KoinComponent,
    LifecycleOwnerAware
{
    override var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            // Setting the same owner does nothing, and a new owner neither cancels nor restarts a
            // job already running in the old owner's scope.
            if (field == value) {
                return
            }
            field = value
        }

    // Non-null while a load is in flight, which blocks a second load; it is cleared by reset or by
    // the coroutine's own cleanup.
    private var loadingJob: Job? = null

    private val colorScheme: ColorScheme = get()

    private val spacings: Spacings by inject()

    // With FIT_END, the 60dp shift pushes the figure further toward the end edge.
    val animationView: LottieAnimationView = LottieAnimationView(context).apply {
        scaleType = ImageView.ScaleType.FIT_END
        translationX = context.dip(60f)
    }

    val message: TextView = view<TextView> {
        textAppearance = R.style.Text_Button
        setTextColor(colorScheme.contentColor)

        background = SpeechBubbleDrawable(
            spacings       = spacings,
            colorScheme    = colorScheme,
            stepWidth      = context.dip(7f),
            stepHeight     = context.dip(2f),
            cornerRadius   = context.dip(18f)
        )
    }

    init {
        // A fixed 280x180dp box, centred in the parent with 40dp side margins.
        add(animationView, lParams(context.dip(280), context.dip(180)) {
            horizontalMargin = context.dip(40)
            startToStart     = PARENT_ID
            endToEnd         = PARENT_ID
            topToTop         = PARENT_ID
            bottomToBottom   = PARENT_ID
        })

        // The bubble runs from the parent start to 42dp before the animation's end and shares its
        // bottom, so it overlaps the figure's lower part; its height follows the text.
        add(message, lParams(matchConstraints, wrapContent) {
            startToStart = PARENT_ID
            startMargin  = spacings.dip.m
            endToEndOf(animationView, context.dip(42))
            bottomToBottomOf(animationView)
        })
    }

    // The job is cancelled before it is cleared, and the animation is nulled so that
    // loadAnimationPackage passes its check again.
    fun reset() {
        loadingJob?.cancel()
        loadingJob = null
        animationView.animation = null
        animationView.scripts = null
    }

    fun loadAnimationPackage() {
        if (animationView.animation == null) {
            if (loadingJob == null) {
                loadingJob?.cancel()
                // With no lifecycle owner the chain yields null, so no load runs and loadingJob
                // stays null.
                loadingJob = lifecycleOwner?.lifecycle?.coroutineScope?.launch(Dispatchers.IO) {
                    // This coroutine keeps its own Job so that cleanup can tell whether a reset
                    // and a new load have since replaced loadingJob.
                    val job = coroutineContext[Job]
                    try {
                        val animation = loadAnimation()

                        // The view is only touched on the main thread.
                        withContext(Dispatchers.Main) {
                            animationView.animation = animation
                        }
                    } catch (e: Throwable) {
                        // Loading failures are ignored; the view simply stays without animation.
                    }

                    // NonCancellable lets this cleanup run even after cancellation, and Main keeps
                    // loadingJob on one thread.
                    withContext(NonCancellable + Dispatchers.Main) {
                        if (loadingJob === job) {
                            loadingJob = null
                        }
                    }
                }
            }
        }
    }

    // Koin resolves the manager on each call, and the "host" and "images" names are passed through
    // unchanged.
    suspend fun loadAnimation(): LottieAnimation {
        return get<LottieAnimationManager>().loadHarryAnimationPackage().load("host", "images")
    }
}
