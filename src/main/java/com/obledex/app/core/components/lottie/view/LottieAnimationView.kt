/*
 * Extends the Lottie library view to play one composition as a sequence of named segments, each
 * with its own frame range, loop count, randomized speed and randomized start delay. Setting
 * `animation` loads the JSON and image assets, then replays the current `scripts` against the new
 * description. Setting `scripts` checks every name against the description and chains the segments
 * through an animator listener whose end callback starts the next one. `playOnce` and
 * `playEndless` walk the description's own script list by index. A delayed start sits in
 * `delayRunnable`, and `pause` defers it through `startPending`.
 */
package com.obledex.app.core.components.lottie.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.util.AttributeSet
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.RenderMode
import com.obledex.app.core.android.view.idAsString
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.components.lottie.model.LottieAnimationDescription
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.lerp
import java.io.File
import java.util.NoSuchElementException
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.random.Random

class LottieAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.airbnb.lottie.LottieAnimationView(context, attrs, defStyleAttr) {

    internal val logger = EloLogger(LogLevel.Warn)
    internal var marker: Marker? = null

    /**
     * The setter only acts while `scripts` is set; during `playOnce` or `playEndless` it only
     * stores the flag, which `playKeyframe` still checks before starting. On unpause, a start that
     * came due while paused is played from the beginning of its segment. If a delayed start is
     * still queued, nothing happens here, because that runnable checks `pause` itself when it
     * fires.
     */
    var pause: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (scripts != null) {
                    if (value) {
                        pauseAnimation()
                    } else if (startPending) {
                        startPending = false
                        playAnimation()
                    } else if (delayRunnable == null) {
                        resumeAnimation()
                    }
                }
            }
        }

    // A keyframe whose start came due while paused: it is started, not resumed, on unpause.
    private var startPending = false

    /**
     * Called for every composition loaded through `updateAnimation`.
     */
    var onAnimationLoaded: ((LottieComposition) -> Unit)? = null

    /**
     * Called only when a `scripts` list finishes, never by `playOnce` or `playEndless`.
     */
    var onAnimationCompleted: (() -> Unit)? = null

    /**
     * This and `onAnimationEndedListener` are invoked only by the listener that `playScripts`
     * installs.
     */
    var onAnimationStartedListener: ((keyframeName: String) -> Unit)? = null

    var onAnimationEndedListener: ((keyframeName: String) -> Unit)? = null

    /**
     * Assigning an equal list does nothing. Otherwise any queued delayed start is dropped, the
     * running animator is cancelled and its listeners are removed before the new list plays.
     * Assigning null only stops playback, which is how the listeners below end a sequence.
     */
    var scripts: List<String>? = null
        set(value) {
            if (field != value) {
                field = value

                logger.debug(marker = marker) { "setScripts: ${value?.joinToString()}" }

                delayRunnable = null

                cancelAnimationIfIsAnimating()

                removeAllAnimatorListeners()

                field?.let { scripts ->
                    playScripts(scripts)
                }
            }
        }

    /**
     * When false, `playKeyframe` still sets frames, repeat count and speed, but neither starts the
     * animation nor schedules a delay.
     */
    var autoPlay = true

    override fun setId(id: Int) {
        super.setId(id)

        // The marker is rebuilt from the view id so that log entries can be told apart per view.
        this.marker = Marker(idAsString())
    }

    /**
     * The setter removes the previous runnable from the view's queue before replacing it, so
     * assigning null cancels a pending delayed start.
     */
    private var delayRunnable: Runnable? = null
        set(value) {
            removeCallbacks(field)

            field = value
        }

    // Android 7.0 (API 24) devices use software rendering
    init {
        // Only API 24 exactly is affected; other versions keep the library's default render mode.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            setRenderMode(RenderMode.SOFTWARE)
        }
    }

    private fun cancelAnimationIfIsAnimating() {
        if (this.isAnimating) {
            cancelAnimation()
        }
    }

    /**
     * After the new composition is set, the current `scripts` are replayed against the new
     * description.
     */
    var animation: LottieAnimation? = null
        set(value) {
            if(field != value) {
                field = value

                delayRunnable = null

                cancelAnimationIfIsAnimating()

                removeAllLottieOnCompositionLoadedListener()
                removeAllAnimatorListeners()

                field?.let {animation ->
                    updateAnimation(animation)

                    scripts?.let(::playScripts)
                }
            }
        }

    private fun updateAnimation(animation: LottieAnimation) {
        logger.verbose(marker = marker) { "updateAnimation: ${animation.description.name}"}

        removeAllLottieOnCompositionLoadedListener()
        removeAllAnimatorListeners()

        // With an assets directory, images are decoded from files in it by name. Otherwise images
        // are read from the "images/" folder of the app assets.
        animation.assetsDirectory?.let { assetsDirectory ->
            setImageAssetDelegate { asset ->
                BitmapFactory.decodeFile(
                    File(assetsDirectory, asset.fileName).absolutePath
                )
            }
        } ?: run {
            setImageAssetDelegate(null)
            setImageAssetsFolder("images/")
        }

        // The listener is registered before the JSON is set, so it is in place when this
        // composition loads.
        addLottieOnCompositionLoadedListener {
            onAnimationLoaded?.invoke(it)
        }

        setAnimationFromJson(animation.json, animation.cacheKey)
    }

    fun playEndless() {
        animation?.takeIf { it.description.script.isNotEmpty() }?.let { animation ->
            val size = animation.description.script.size
            var recursionCount = 0
            var scriptIndex = 0

            delayRunnable = null
            cancelAnimationIfIsAnimating()

            removeAllAnimatorListeners()

            // Each end plays the next index, wrapping modulo the size: with three entries the
            // order is 0, 1, 2, 0, and so on. If another end arrives while the previous one is
            // still starting the next keyframe, `recursionCount` is above zero and `scripts` is
            // cleared instead.
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    if (recursionCount > 0) {
                        scripts = null

                        return
                    }

                    recursionCount++

                    try {
                        playKeyframe(scriptIndex, animation)

                        scriptIndex = (scriptIndex + 1) % size
                    } finally {
                        recursionCount--
                    }
                }
            })

            // The first keyframe is started directly, and the listener takes over from index 1.
            playKeyframe(scriptIndex)

            scriptIndex = (scriptIndex + 1) % size
        }
    }

    fun playOnce(onComplete: () -> Unit) {
        logger.verbose(marker = marker) { "playOnce" }

        // With no animation or an empty script list, `onComplete` runs at once. With two entries,
        // index 0 plays first, the first end plays index 1, and the second end calls `onComplete`.
        animation?.takeIf { it.description.script.isNotEmpty() }?.let { animation ->
            val scriptSize = animation.description.script.size
            var scriptIndex = 0

            delayRunnable = null
            cancelAnimationIfIsAnimating()

            removeAllAnimatorListeners()

            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    logger.verbose(marker = marker) { "onAnimationEnd: scriptIndex=$scriptIndex, scriptSize=$scriptSize"}

                    if (scriptIndex < scriptSize) {
                        playKeyframe(scriptIndex++, animation)
                    } else {
                        onComplete()
                    }
                }
            })

            playKeyframe(scriptIndex++)
        } ?: onComplete()
    }

    private fun playScripts(scripts: List<String>) {
        animation?.let { animation ->
            if (scripts.isEmpty()) {
                return
            }

            // Every name must exist in the description. At the first missing name, clearing
            // `scripts` re-enters the setter with null, which stops playback without playing any
            // segment.
            scripts.indexOfFirst { scriptName ->
                !animation.description.script.any { it.name == scriptName }
            }.takeIf { it >= 0 }?.let { scriptIndex ->
                logger.warn(marker = marker) { "missing script ${scripts[scriptIndex]} in description"}

                this.scripts = null

                return
            }

            logger.verbose(marker = marker) { "playScripts: ${scripts.joinToString()}"}

            // shared between the listener and the first keyframe below
            var scriptIndex = 0

            cancelAnimationIfIsAnimating()

            removeAllAnimatorListeners()

            addAnimatorListener(object : AnimatorListenerAdapter() {
                private var recursionCount = 0
                private val scriptSize = scripts.size

                // `scriptIndex` is advanced right after each segment is started, so `scriptIndex -
                // 1` is the name currently playing.
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    val scriptName = scripts[scriptIndex - 1]

                    logger.verbose(marker = marker) { "onAnimationStart: scriptIndex=${scriptIndex - 1}, scriptName=$scriptName"}

                    onAnimationStartedListener?.invoke(scriptName)
                }

                override fun onAnimationCancel(animation: Animator) {
                    val scriptName = scripts[scriptIndex - 1]

                    logger.verbose(marker = marker) { "onAnimationCancel: scriptIndex=$scriptIndex, scriptSize=$scriptSize, scriptName=$scriptName"}

                    onAnimationEndedListener?.invoke(scriptName)
                }

                override fun onAnimationEnd(animator: Animator) {
                    val scriptName = scripts[scriptIndex - 1]

                    logger.verbose(marker = marker) { "onAnimationEnd: progress=${this@LottieAnimationView.progress}, scriptIndex=$scriptIndex, scriptSize=$scriptSize, scriptName=$scriptName, recursion=$recursionCount"}

                    // A nested end that arrives while this callback is still starting the next
                    // segment stops the whole sequence.
                    if (recursionCount > 0) {
                        this@LottieAnimationView.scripts = null

                        return
                    }

                    recursionCount++

                    try {
                        onAnimationEndedListener?.invoke(scriptName)

                        // With scripts ["a","b"]: "a" is started and the index becomes 1. The end
                        // of "a" reports "a", starts "b" and sets the index to 2. The end of "b"
                        // reports "b", clears `scripts` and calls `onAnimationCompleted`.
                        if (scriptIndex < scriptSize) {
                            scripts[scriptIndex++].let{ scriptName ->
                                playKeyframe(animation.description.script.first { it.name == scriptName })
                            }
                        } else {
                            this@LottieAnimationView.scripts = null

                            onAnimationCompleted?.invoke()
                        }
                    } finally {
                        recursionCount--
                    }
                }
            })

            // The first name is started directly, and `return` leaves `playScripts` once its
            // keyframe is found; the names were checked above.
            scripts[scriptIndex++].let { scriptName ->
                animation.description.script.forEach { keyframe ->
                    if (keyframe.name == scriptName) {
                        playKeyframe(keyframe)

                        return
                    }
                }
                throw NoSuchElementException("Collection contains no element matching the predicate.")
            }
        }
    }

    private fun playKeyframe(index: Int): Boolean {
        return animation?.let { animation ->
            playKeyframe(index, animation)
        } ?: false
    }

    /**
     * An out-of-range index returns false and changes nothing.
     */
    internal fun playKeyframe(index: Int, animation: LottieAnimation): Boolean {
        return playKeyframe(animation.description.script.getOrNull(index) ?: return false)
    }

    /**
     * Any deferred start is superseded, so `startPending` is reset before the new segment is set
     * up. A missing end frame leaves the range open-ended.
     */
    private fun playKeyframe(keyframe: LottieAnimationDescription.Script): Boolean {
        cancelAnimationIfIsAnimating()
        startPending = false

        val startFrame = keyframe.startFrame ?: 0
        val endFrame = keyframe.endFrame ?: Int.MAX_VALUE
        setMinAndMaxFrame(startFrame, endFrame)

        // A loopCount of 3 becomes repeatCount 2, which plays the segment three times in all. A
        // loopCount of -1 is kept and means repeat indefinitely; null or 0 plays the segment once.
        repeatCount = keyframe.loopCount?.let {
            if (it == -1) {
                // indefinitely
                it
            } else if (it == 0) {
                // once
                0
            } else {
                // loop count minus one is a repeat count
                it - 1
            }
        } ?: 0

        val lerpRandom = Random.Default

        // The speed is drawn evenly around the base: speed 1.0 with variance 0.2 gives a value
        // between 0.8 and 1.2.
        val speedVariance = keyframe.animationSpeedVariance ?: 0.0f
        val speed = (keyframe.animationSpeed ?: 1.0f)
                .plus(
                    lerp(-speedVariance, speedVariance, lerpRandom.nextFloat())
                )

        speed.let {
            this@LottieAnimationView.speed = it
        }

        val delayVariance = keyframe.delayVariance ?: 0f
        // The delay in seconds is converted to whole milliseconds. Delay 1.4 with variance 0.3
        // spans 1.1 to 1.7 seconds, i.e. 1100 to 1700 ms.
        val delay = (keyframe.delay ?: 0f)
            .plus(
                lerp(-delayVariance, delayVariance, lerpRandom.nextFloat())
            ).times(1000f)
            .roundToLong()

        logger.verbose(marker = marker) { "playKeyframe: name=${keyframe.name}, loopCount=${keyframe.loopCount}, delay=$delay, speed=$speed, frames=${keyframe.startFrame}-${keyframe.endFrame}, pause=${this@LottieAnimationView.pause}"}

        if (!autoPlay) {
            return true
        }

        // A delay of zero or below, which variance can produce, starts the segment at once.
        // Otherwise the start is posted to run later. While paused, the start is only marked, and
        // the `pause` setter plays it on unpause.
        if (delay <= 0) {
            if (!pause) {
                playAnimation()
            } else {
                startPending = true
            }
        } else {
            delayRunnable = Runnable {
                // Clearing the field first leaves nothing queued, so the `pause` setter treats a
                // later unpause as a pending start rather than a wait.
                delayRunnable = null
                if (!pause) {
                    playAnimation()
                } else {
                    startPending = true
                }
            }.also {
                postDelayed(it, delay)
            }
        }

        return true
    }

    /**
     * These overrides only add verbose logging around the library's behaviour.
     */
    override fun pauseAnimation() {
        logger.verbose(marker = marker) { "pauseAnimation" }

        super.pauseAnimation()
    }

    override fun resumeAnimation() {
        logger.verbose(marker = marker) { "resumeAnimation" }

        super.resumeAnimation()
    }

    override fun playAnimation() {
        logger.verbose(marker = marker) { "playAnimation" }

        super.playAnimation()
    }
}
