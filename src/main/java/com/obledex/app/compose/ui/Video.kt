/*
 * Plays a video in Compose through ExoPlayer. A lazily built, process-wide data source factory
 * reads from a disk cache and falls back to DefaultDataSource on a miss. rememberVideoPlayerState
 * keeps one VideoPlayerState per call site, feeds it the URL, cache key and application lifecycle
 * values, and disposes it when it leaves composition. The state-based Video overloads host a
 * StyledPlayerView bound to state.player: one crossfades from a loading slot once playback is
 * ready, the other shows the view at once with an optional resize mode.
 */
package com.obledex.app.compose.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.compose.ui.runtime.RunEffect
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

import java.io.File

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

// Video data source backed by a 16 MiB least-recently-used disk cache.
internal val dataSourceFactory: DataSource.Factory by lazy {
    // Koin must already be started. If it is not, or the root scope has no Context, this throws on
    // the first access, and no factory is built.
    val koin = GlobalContext.getOrNull()
    val context = koin?.scopeRegistry?.rootScope?.get<Context>()
        ?: throw IllegalArgumentException("Required value was null.".toString())
    val databaseProvider = StandaloneDatabaseProvider(context)
    // SimpleCache allows only one instance per directory. The lazy delegate keeps this process to
    // a single instance. The evictor drops the least recently used entries above 16 * 1024 * 1024
    // = 16,777,216 bytes.
    val simpleCache = SimpleCache(
        File(context.cacheDir, "elo-videos"),
        LeastRecentlyUsedCacheEvictor((16 * 1024 * 1024).toLong()),
        databaseProvider
    )

    val upstreamDataSourceFactory = DefaultDataSource.Factory(context)
    // This is the lazy block's result. Reads go to the cache first and only reach the upstream
    // DefaultDataSource on a miss.
    CacheDataSource.Factory().setCache(simpleCache)
        .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
}

internal val Logger: Logger = "Video".EloLogger()

@Composable
fun rememberVideoPlayerState(
    url: String? = null,
    cacheKey: String? = null,
    playWhenReady: Boolean = true,
): VideoPlayerState {
    val context = LocalContext.current
    val koinScope = currentKoinScope()
    // This is looked up again only when the Koin scope changes, not on every recomposition.
    val lifecycle = remember(null, koinScope) { koinScope.get<ApplicationLifecycle>() }
    // The state has no remember keys, so the playWhenReady given here only sets the starting
    // value. Later changes must be pushed separately.
    val state = remember {
        VideoPlayerState(context).apply {
            this.playWhenReady = playWhenReady
        }
    }

    // A new url or cacheKey cancels the previous block, including its lifecycle collection, before
    // this runs again. Collection is launched in the effect's scope, so it stops when the keys
    // change or composition ends.
    LaunchedEffect(url, cacheKey) {
        state.setUrl(url, cacheKey)
        lifecycle.onEach {
            state.lifecycleState = it
        }.launchIn(this)
    }

    RunEffect(playWhenReady) {
        state.playWhenReady = playWhenReady
    }

    // state never changes identity, so this releases the player only when the composable leaves
    // composition.
    DisposableEffect(state) {
        onDispose {
            state.dispose()
        }
    }

    return state
}

@Composable
fun Video(
    url: String?,
    modifier: Modifier = Modifier,
    cacheKey: String? = null,
    playWhenReady: Boolean = true,
    showLoadingWhenPaused: Boolean = false,
    animationSpec: FiniteAnimationSpec<Float> = tween(750, easing = LinearEasing),
    loading: @Composable () -> Unit,
) {
    // playWhenReady is not passed here. It is written straight onto the state on every
    // recomposition instead.
    val state = rememberVideoPlayerState(
        url = url,
        cacheKey = cacheKey,
    )
    state.playWhenReady = playWhenReady
    // The 750 ms default of this overload replaces the 500 ms default of the state-based one.
    Video(
        state = state,
        modifier = modifier,
        showLoadingWhenPaused = showLoadingWhenPaused,
        animationSpec = animationSpec,
        loading = loading,
    )
}

@Composable
fun Video(
    state: VideoPlayerState,
    modifier: Modifier = Modifier,
    showLoadingWhenPaused: Boolean = false,
    animationSpec: FiniteAnimationSpec<Float> = tween(500, easing = LinearEasing),
    loading: @Composable () -> Unit,
) {
    val playWhenReady = state.playWhenReady
    // For example, when the state is Ready but paused with showLoadingWhenPaused = true, this is
    // false and the loading slot stays shown. With showLoadingWhenPaused = false, Ready alone is
    // enough.
    val validState = state.playbackState == PlaybackState.Ready
            && (!showLoadingWhenPaused || playWhenReady)

    Crossfade(
        targetState = validState,
        modifier = modifier,
        animationSpec = animationSpec,
    ) { ready ->
        if (ready) {
            // Crossfade recreates this view each time the state becomes ready, so the player is
            // attached again every time, and detached from the view that leaves.
            AndroidView(
                factory = { context ->
                    StyledPlayerView(context).apply {
                        controllerAutoShow = false
                        // The controller is turned off, so the view only renders frames and shows
                        // no playback UI.
                        useController = false
                        hideController()
                        setPlayer(state.player)
                    }
                },
                modifier = Modifier
                    .fillMaxSize(),
                onRelease = { it.setPlayer(null) },
            )
        } else {
            loading()
        }
    }
}

@Composable
fun Video(
    state: VideoPlayerState,
    modifier: Modifier = Modifier,
    useSurfaceView: Boolean = false,
    resizeMode: VideoResizeMode? = null,
) {
    AndroidView(
        factory = { context ->
            val view = if (useSurfaceView) {
                StyledPlayerView(context)
            } else {
                LayoutInflater.from(context)
                    .inflate(
                        com.obledex.app.ui.foundation.R.layout.styled_player_view,
                        null,
                        false
                    )
            }

            if (view is StyledPlayerView) {
                view.apply {
                    controllerAutoShow = false
                    useController = false
                    hideController()
                    setPlayer(state.player)
                    // A null resizeMode leaves the view's own default resize mode in place.
                    resizeMode?.run {
                        setResizeMode(
                            when (this) {
                                VideoResizeMode.Fit -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                                VideoResizeMode.FixedWidth -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                                VideoResizeMode.FixedHeight -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                                VideoResizeMode.Fill -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                                VideoResizeMode.Zoom -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            }
                        )
                    }
                }
            }
            view
        },
        modifier = modifier,
    )
}
