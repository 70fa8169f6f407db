/*
 * Shows an onboarding screen with a looping video in a 3:2 box above a button, and an animated
 * character over the bottom of that box. When the watcher sees a new model, it picks a dark or
 * light video file from the cache directory, plays it, and starts the character's animation if a
 * lifecycle owner is attached. The video and character stay invisible until the player is ready.
 * On a playback error, the empty-state view and the character are shown instead. onModelCleared
 * releases and detaches the player and cancels the first animation job, so the next model gets a
 * freshly built player.
 */
package com.obledex.app.screens.games.view

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.obledex.app.core.Settings
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.bottomToBottomOf
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.items.EmptyStateView
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.legacy.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.koin.core.component.get
import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.views.getExistingOrNewId
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.lParams

class OnboardingStartView(context: Context) : AbstractModelView<EmptyState>(context) {
    /**
     * The first watch selects the whole model, so it runs whenever byRef reports a change of model
     * rather than a change of a single field, and it restarts both the video and the animation.
     */
    override val watcher = ModelWatcher.Builder<EmptyState>().apply {
        watch({ it }, byRef()) {
            showVideo()
            animateHarry()
        }
        watch(EmptyState::headline) {
            harryView.message.text = it
        }
        watch(EmptyState::subline) {}
    }.build()

    private val container = constraintLayout(id = View.NO_ID)

    /**
     * The controller is both hidden and disabled, and the view stays invisible until the player
     * listener reports STATE_READY.
     */
    private val videoView = PlayerView(context).apply {
        hideController()
        useController = false
        translationY = dp(14)
        visibility = View.INVISIBLE
    }

    private val harryView = HarryView(context).apply {
        visibility = View.INVISIBLE
    }

    private val emptyStateView = EmptyStateView(context).apply {
        picture.setImageResource(R.drawable.many_games)
        visibility = View.GONE
    }

    val button = DefaultButton(this.context).apply {
        id = View.NO_ID
        setText(R.string.games_empty_state_button)
    }

    /**
     * Only the first animation launch is kept here for cancelling; the launches made from the
     * completion callback are not stored and are stopped from recurring by clearing that callback.
     */
    private var harryJob: Job? = null
    private val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "elo"))

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        harryView.translationY = dp(20)

        // Width and height of 0 with a 3:2 ratio size the box from its constraints, and the packed
        // chain between the parent top and the button centres the box and the button together
        // vertically.
        addView(
            container,
            lParams(0, 0) {
                dimensionRatio = "3:2"
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                topToTop =  ConstraintLayout.LayoutParams.PARENT_ID
                startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                bottomToTop = button.getExistingOrNewId()
            }
        )

        // A square pinned to the container bottom; in a 300x200 container it becomes 200x200,
        // centred horizontally.
        container.addView(
            videoView,
            container.lParams(0, 0) {
                dimensionRatio = "1:1"
                startToStart =  ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
            }
        )

        container.addView(
            emptyStateView,
            container.lParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToTop = button.getExistingOrNewId()
            }
        )


        // Centred on the container and aligned to its bottom, then moved 20dp lower by the
        // translationY set above.
        addView(
            harryView,
            lParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                leftToLeft = container.getExistingOrNewId()
                rightToRight = container.getExistingOrNewId()
                bottomToBottomOf(container)
            }
        )

        addView(
            button,
            lParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                topMargin = dip(50)
                topToBottom = container.getExistingOrNewId()
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd =  ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom =  ConstraintLayout.LayoutParams.PARENT_ID
            }
        )
    }

    /**
     * Setting the player to null makes the next createPlayer call build a new player instead of
     * reusing the released one.
     */
    override fun onModelCleared() {
        videoView.player?.release()
        videoView.player = null
        harryJob?.cancel()
        harryView.animationView.setOnAnimationCompleted(null)
    }

    /**
     * The cache directory is expected to already hold the video files. For example, theme "auto"
     * with system night mode on selects the dark file, and any unlisted theme selects the light
     * one.
     */
    private fun showVideo() {
        val settings = get<Settings>()
        val uri = File(
            context.cacheDir,
            when (settings.theme) {
                "elo1" -> "onboarding_video_dark.mp4"
                "dark" -> "onboarding_video_dark.mp4"
                "auto" -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> "onboarding_video_dark.mp4"
                    else -> "onboarding_video_light.mp4"
                }
                else -> "onboarding_video_light.mp4"
            }
        ).absolutePath.let { "file://$it" }
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))

        // Because createPlayer returns any player already attached, a repeat call only swaps the
        // media source and prepares again.
        createPlayer().also {
            it.setMediaSource(mediaSource)
            it.prepare()
        }
    }

    /**
     * The completion callback is cleared here and is set again only by animateHarry.
     */
    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        harryView.lifecycleOwner = lifecycleOwner
        harryView.animationView.setOnAnimationCompleted(null)
    }

    /**
     * Does nothing when no lifecycle owner is attached. Each finished animation waits between 400
     * and 1399 ms while resumed, then plays one of three Happy scripts (index 0 to 2), which keeps
     * the animation looping.
     */
    private fun animateHarry() {
        lifecycleOwner?.let { lifecycleOwner ->
            harryView.loadAnimationPackage()
            harryView.animationView.setOnAnimationCompleted {
                lifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
                    delay(Random.nextLong(400, 1400))
                    harryView.animationView.setScripts(HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(3)))
                }
            }
            // Starts the first script once the lifecycle is resumed, and the completion callback
            // above chains every later one.
            harryJob = lifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
                harryView.animationView.setScripts(HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(3)))
            }
        }
    }

    /**
     * Listeners and settings are applied only when a new player is built, so a reused player keeps
     * those from its first build.
     */
    private fun createPlayer() = (videoView.player as? SimpleExoPlayer) ?: SimpleExoPlayer.Builder(context).build().apply {
        playWhenReady = true
        repeatMode = Player.REPEAT_MODE_ALL
        addListener(object : Player.Listener {
            // Only STATE_READY changes visibility; buffering, ended and idle states leave the
            // views as they are.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when(playbackState) {
                    Player.STATE_READY -> {
                        videoView.animateVisibility(View.VISIBLE)
                        harryView.animateVisibility(View.VISIBLE)
                    }
                }
            }

            // The video stays invisible on error, and the empty-state view appears in its place
            // beside the character.
            override fun onPlayerError(error: PlaybackException) {
                emptyStateView.animateVisibility(View.VISIBLE)
                harryView.animateVisibility(View.VISIBLE)
            }

            override fun onEvents(player: Player, events: Player.Events) {
            }
        })
        // Attaching the player here lets createPlayer reuse it and lets onModelCleared find it to
        // release it.
        videoView.player = this
    }
}
