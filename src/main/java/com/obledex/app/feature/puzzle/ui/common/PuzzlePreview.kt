/*
 * Builds the puzzle preview: rememberPuzzlePreviewData works out, for each package and video
 * argument, either a video URL or a list of screenshot URLs. The two composables draw that data
 * over a VideoPlayerState. PuzzlePreview is a still frame: a screenshot slideshow under a dimmed
 * overlay with a play icon and, once the player is Ready, the video length. PuzzlePreviewVideo
 * adds the real video and toggles playback on tap. It also fades the slideshow out once playback
 * starts, keeps the screen on while playing, and pauses the player when it leaves composition.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.PlaybackState
import com.obledex.app.compose.ui.RepeatMode
import com.obledex.app.compose.ui.Slideshow
import com.obledex.app.compose.ui.Video
import com.obledex.app.compose.ui.VideoPlayerState
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.runtime.RunEffect
import com.obledex.app.core.application.KeepScreenOn
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.exists
import com.obledex.app.feature.events.R
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import okhttp3.OkHttpClient
import org.koin.compose.currentKoinScope

@Composable
fun rememberPuzzlePreviewData(gamePackage: GamePackage, videoUrl: String? = null): MutableState<PuzzlePreviewData?> {
    val scope = currentKoinScope()
    // Dependencies come from the current Koin scope and are remembered per scope, so recomposition
    // does not look them up again.
    val gamesRepository = remember(scope) { scope.get<GamePackageRepository>() }
    val httpClient = remember(scope) { scope.get<OkHttpClient>() }
    val data = remember {
        mutableStateOf<PuzzlePreviewData?>(null)
    }
    // Keyed on gamePackage and videoUrl, so a change cancels the running load and starts a new
    // one; the old data stays visible until the new run assigns its result.
    LaunchedEffect(gamePackage, videoUrl) {
        try {
            val currentLocale = Locale.getDefault()
            val packageJson = gamesRepository.packageJson(gamePackage.id, gamePackage.version)
            val automaticWalkthroughUrl = "https://configuration-files.example/master/puzzle_videos/${gamePackage.id}_${gamePackage.language}.mp4"
            // Order of choice: an explicit videoUrl first, which skips the network check. Next
            // comes the per-package walkthrough URL, if the HTTP existence check on it succeeds.
            // Then the "tutorial" video for the current locale from the package JSON, resolved
            // through gamePackage.videoUrl. Otherwise null.
            var video = videoUrl ?: if (httpClient.exists(automaticWalkthroughUrl)) {
                automaticWalkthroughUrl
            } else if (packageJson != null) {
                packageJson.videoUrl("tutorial", currentLocale)
                    ?.let { url ->
                        gamePackage.videoUrl(url)
                    }
            } else {
                null
            }
            // Screenshots are loaded only when no video was found, so the result carries a video
            // or screenshots (or neither) but never both.
            val screenshots = if (video == null && packageJson != null) {
                packageJson.screenshots(currentLocale)?.map { screenshot ->
                    gamePackage.screenshotUrl(screenshot)
                }
            } else {
                null
            }
            val hasDefaultVideo = automaticWalkthroughUrl != video
            data.value = PuzzlePreviewData(video, screenshots, hasDefaultVideo)
        } catch (e: Throwable) {
            // Cancellation, which happens when the keys change or the caller leaves composition,
            // is swallowed without logging. Other failures are logged and leave data as it was.
            if (e !is CancellationException) {
                "PuzzlePreview".EloLogger().error(e) { "unable to load preview data" }
            }
        }
    }
    return data
}

@Composable
fun PuzzlePreview(gamePackage: GamePackage, state: VideoPlayerState, previewData: PuzzlePreviewData?, modifier: Modifier = Modifier) {
    // The duration is published only when the player reports Ready. In any other state the last
    // produced value is kept, starting from null.
    val duration by produceState<Duration?>(null, state.playbackState, state.playWhenReady) {
        if (state.playbackState != PlaybackState.Ready) {
            return@produceState
        }

        value = state.duration
    }
    Box(modifier) {
        // The slideshow gets an empty list while data is loading or when a video was chosen;
        // teaserUrl is what it shows first.
        Slideshow(urls = previewData?.screenshots ?: emptyList(), initialValue = gamePackage.teaserUrl)
        PuzzlePreviewInfo(duration = duration, modifier = Modifier.align(Alignment.Center))
    }
}

@Composable
private fun PuzzlePreviewInfo(duration: Duration?, modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
    ) {
        Text(
            text = stringResource(R.string.puzzle_preview_video_puzzle_tutorial),
            modifier = Modifier.align(Alignment.Center)
                .padding(bottom = 80.dp)
                .fillMaxWidth()
                .background(color = EloTheme.colors.contentColor)
                .padding(vertical = 12.dp),
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.body2,
            textAlign = TextAlign.Center,
        )
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_play),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Center)
                .size(48.dp)
                .background(color = EloTheme.colors.baseColor, shape = CircleShape)
                .padding(6.dp),
            tint = EloTheme.colors.contentColor,
        )
        if (duration != null) {
            // Minutes and seconds are each taken modulo 60, so hours are dropped. For example, 125
            // s gives 2 and 5, and 3725 s (1 h 2 min 5 s) also gives 2 and 5.
            Text(
                text = stringResource(R.string.puzzle_preview_video_length, duration.inWholeMinutes % 60, duration.inWholeSeconds % 60),
                modifier = Modifier.align(Alignment.BottomEnd)
                    .padding(end = 6.dp, bottom = 6.dp)
                    .background(color = EloTheme.colors.contentColor, shape = RoundedCornerShape(2.dp))
                    .padding(horizontal = 3.dp, vertical = 1.dp),
                color = EloTheme.colors.baseColor,
                style = EloTheme.typography.caption,
            )
        }
    }
}

@Composable
fun PuzzlePreviewVideo(gamePackage: GamePackage, state: VideoPlayerState, previewData: PuzzlePreviewData?, modifier: Modifier = Modifier, clickEnabled: Boolean = true) {
    // Becomes true once playback has really started; while false, the slideshow covers the video.
    var initPlayback by remember { mutableStateOf(false) }
    val duration by produceState<Duration?>(null, state.playbackState, state.playWhenReady) {
        if (state.playbackState != PlaybackState.Ready) {
            return@produceState
        }

        value = state.duration
    }
    // When the player is Ready and set to play, playback counts as started and the cover fades.
    // When it reaches Ended, the cover returns, play is turned off and the position goes back to
    // zero, so the next tap starts from the beginning.
    RunEffect(state.playWhenReady, state.currentPosition) {
        if (state.playWhenReady && state.playbackState == PlaybackState.Ready) {
            initPlayback = true
        } else if (state.playbackState == PlaybackState.Ended) {
            initPlayback = false
            state.playWhenReady = false
            state.seekTo(0.seconds)
        }
    }
    // Autoplay data starts playback and loops it; anything else, including null data, turns repeat
    // off. This does not pause a video that is already playing.
    RunEffect(previewData?.autoplay) {
        if (previewData?.autoplay == true) {
            state.playWhenReady = true
        }
        state.repeatMode = if (previewData?.autoplay == true) {
            RepeatMode.All
        } else {
            RepeatMode.Off
        }
    }
    val scope = currentKoinScope()
    val keepScreenOn = remember(scope) {
        scope.get<KeepScreenOn>()
    }
    // The screen is held on only while the player is Ready and playing. Each run pairs its
    // keepScreenOn with allowScreenOff on dispose, so a key change or leaving composition releases
    // it.
    DisposableEffect(state.playbackState, state.playWhenReady) {
        val screenOn = state.playbackState == PlaybackState.Ready && state.playWhenReady
        if (screenOn) {
            keepScreenOn.keepScreenOn()
        }
        onDispose {
            if (screenOn) {
                keepScreenOn.allowScreenOff()
            }
        }
    }
    // Turns playback off when this composable leaves composition or is given a different state
    // object.
    DisposableEffect(state) {
        onDispose {
            state.playWhenReady = false
        }
    }
    val clickableModifier = if (clickEnabled) {
        // A tap toggles play and pause, but only when Ready and not autoplaying, so an autoplaying
        // preview cannot be paused by tapping.
        Modifier.clickableNoIndication(enabled = state.playbackState == PlaybackState.Ready && (previewData == null || !previewData.autoplay), onClick = {
            state.playWhenReady = !state.playWhenReady
        })
    } else {
        Modifier
    }
    Box(modifier.then(clickableModifier)) {
        Video(state, Modifier.fillMaxSize(), loading = {})
        // The cover fades in with the default animation and fades out linearly over 500 ms once
        // playback has started.
        AnimatedVisibility(visible = !initPlayback, enter = fadeIn(), exit = fadeOut(tween(durationMillis = 500, easing = LinearEasing))) {
            Slideshow(urls = previewData?.screenshots ?: emptyList(), initialValue = gamePackage.teaserUrl)
        }
        // The info overlay appears only when Ready, paused and not autoplaying, which matches the
        // moments a tap would start playback.
        AnimatedVisibility(visible = state.playbackState == PlaybackState.Ready && !state.playWhenReady && (previewData == null || !previewData.autoplay), modifier = Modifier.align(Alignment.Center), enter = fadeIn(), exit = fadeOut()) {
            PuzzlePreviewInfo(duration = duration)
        }
        // The sound-off hint is shown when Ready, not autoplaying, and the device volume is zero
        // or muted.
        AnimatedVisibility(visible = state.playbackState == PlaybackState.Ready && (previewData == null || !previewData.autoplay) && (state.deviceVolume.volume == 0 || state.deviceVolume.muted), modifier = Modifier.align(Alignment.TopCenter)
                .padding(6.dp), enter = fadeIn(), exit = fadeOut(), content = { PuzzlePreviewSoundOff() })
    }
}
