/*
 * Shows the animated character and a text message for the current onboarding stage of a
 * `HarrysOnboardingItem` model. The watcher sends each stage to `renderStage`, which stops the
 * previous stage's jobs, binds the private `AndroidLifecycle` to the owner's lifecycle and starts
 * the stage's scripts. It also pauses the animation whenever that lifecycle is not resumed.
 * `onModelCleared` cancels the same jobs and unbinds the lifecycle. A lifecycle owner must already
 * be attached, otherwise rendering stops after loading the animation package.
 */
package com.obledex.app.screens.games.view

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.obledex.app.core.android.lifecycle.AndroidLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.HarrysOnboardingItem
import com.obledex.app.screens.games.model.OnboardingStage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.imageView
import splitties.views.existingOrNewId
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds

class HarrysOnboardingItemView(
    context: Context,
) : AbstractModelView<HarrysOnboardingItem>(context) {

    /**
     * Replays the animation after each completion; it is cancelled on every render and when the
     * model is cleared.
     */
    private var job: Job? = null
    /**
     * Rotates messages, and is only started for `FirstRandomMatch`.
     */
    private var job2: Job? = null

    private val logger: Logger = EloLogger(LogLevel.Warn)
    /**
     * Only the stage is watched, so `renderStage` runs from stage changes.
     */
    override val watcher: ModelWatcher<HarrysOnboardingItem> = ModelWatcher.Builder<HarrysOnboardingItem>().apply {
        watch(HarrysOnboardingItem::stage) { renderStage(it) }
    }.build()

    private val background = imageView()

    private val harryView = HarryView(context)
    /**
     * Holds the owner's lifecycle state so it can be collected to drive pausing.
     */
    private val lifecycle = AndroidLifecycle()
    private var jobLifecycle: Job? = null

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        )

        // Fixed 272×133 dp background placed 52 dp below the top and centred horizontally.
        addView(background, lParams(dip(272), dip(133)) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = dip(52)
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })

        // Harry is centred vertically in the parent and horizontally within the background's left
        // and right edges.
        addView(harryView, lParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // Constraints refer to view ids, so the background is given one if it has none.
            val backgroundId = background.existingOrNewId
            leftToLeft = backgroundId
            rightToRight = backgroundId
        })
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        harryView.lifecycleOwner = lifecycleOwner
    }

    override fun onModelCleared() {
        harryView.reset()
        job?.cancel()
        jobLifecycle?.cancel()
        job2?.cancel()
        lifecycle.setLifecycle(null)
    }

    /**
     * Jobs from the previous stage are cancelled first, so only one stage's loops run at a time.
     */
    private fun renderStage(stage: OnboardingStage) {
        harryView.loadAnimationPackage()
        job?.cancel()
        jobLifecycle?.cancel()
        job2?.cancel()
        val owner = lifecycleOwner ?: return
        val life = owner.lifecycle
        lifecycle.setLifecycle(life)
        // Each completion waits 400 to 1399 ms and then assigns fresh scripts, which restarts the
        // animation; `scripts()` is random, so the next clip may differ.
        harryView.animationView.onAnimationCompleted = {
            logger.debug { "onAnimationCompleted" }
            // Restart the animation after a short random pause
            job = life.coroutineScope.launchWhenResumed {
                delay(Random.nextLong(400, 1400))
                harryView.animationView.scripts = stage.scripts()
            }
        }
        harryView.animationView.scripts = stage.scripts()
        // Any state other than Resumed, for example Started after a pause, pauses the animation.
        jobLifecycle = life.coroutineScope.launch {
            lifecycle.collect {
                harryView.animationView.pause = it != EloLifecyle.State.Resumed
            }
        }
        // The index wraps modulo the array size, so three messages show as 0, 1, 2, 0 and so on,
        // five seconds apart; `launchWhenResumed` holds the loop while not resumed.
        if (stage == OnboardingStage.FirstRandomMatch) {
            // Cycle through the messages, switching every five seconds
            job2 = life.coroutineScope.launchWhenResumed {
                val messages = resources.getStringArray(R.array.HarrysOnboarding_FirstRandomMatch)
                var index = 0
                repeat(Int.MAX_VALUE) {
                    harryView.message.text = messages[index]
                    delay(5.seconds)
                    index = (index + 1) % messages.size
                }
            }
        } else {
            // For a stage class named X the lookup is "HarrysOnboarding.X", so a string resource
            // with that name must exist.
            val resourceId = resources.getIdentifier(
                "HarrysOnboarding.${stage::class.java.simpleName}",
                "string",
                context.packageName
            )
            harryView.message.text = context.resources.getString(resourceId)
        }
    }
}
