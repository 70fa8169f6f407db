/*
 * Shows a sign-up/sign-in screen with a looping onboarding video, an animated character and the
 * main entry buttons. Content starts two effects. One picks a cached video file by theme and
 * prepares a player that sets videoLoaded when it reports ready. The other loads the character
 * animation off the main thread and sets harryLoaded. Until both flags are true, a Crossfade shows
 * a tinted logo instead. The buttons open bottom sheets: a sign-up overlay that shares this view's
 * bloc, and a relogin sheet whose three options become actions sent through onEvent. onDestroyed
 * releases the player and clears the animation callback.
 */
package com.obledex.app.screens.signupsignin.ui

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.coroutineScope
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.components.bottomsheet.BottomSheetState
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.legacy.R
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.feature.signup.ui.signupsignin.ui.SignupOption
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.screens.games.view.HarryView
import com.obledex.app.screens.games.view.HarrysOnboardingAnimationScript
import com.obledex.app.screens.signupsignin.action.SignupSigninAction
import com.obledex.app.screens.signupsignin.model.SignupSigninState
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.File
import kotlin.random.Random

/**
 * Renders the sign up/sign in buttons
 */
class SignupSigninView(context: Context) : AbstractBlocComposeView<SignupSigninState, Any>(context) {
    /**
     * Read only when the effect chooses which video to play, by comparing its theme value.
     */
    private val settings: Settings = get()
    /**
     * Shared by every media source this view builds. The user agent it carries matters little
     * here, because the source is a local file URI.
     */
    private val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "elo"))
    private val harryView: HarryView = HarryView(this.context)
    /**
     * The controller is disabled and hidden so the video plays as a plain background with no
     * playback controls on screen.
     */
    private val playerView: PlayerView = PlayerView(this.context).also {
        it.setControllerAutoShow(false)
        it.useController = false
        it.hideController()
    }
    /**
     * Two separate readiness flags. The upper Crossfade swaps the logo for the video and character
     * only when both are true, and each effect resets its own flag to false before loading.
     */
    private val videoLoaded: MutableState<Boolean> = mutableStateOf(false)
    private val harryLoaded: MutableState<Boolean> = mutableStateOf(false)

    @Composable
    override fun Content(state: SignupSigninState) {
        EloTheme {
            // The key is a val that never changes, so this runs only when Content enters
            // composition, and again if it leaves and re-enters. It never runs on ordinary
            // recompositions.
            LaunchedEffect(playerView) {
                // "dark" and "elo1" always get the dark video, "auto" follows the system night
                // mode, and any other value falls back to the light video.
                val url = when (settings.theme) {
                    "dark", "elo1" -> VIDEO_URL_DARK
                    "auto" -> {
                        // Masking keeps only the night bits of uiMode. For example, a
                        // configuration in night mode yields UI_MODE_NIGHT_YES and selects the
                        // dark file, while NIGHT_NO or NIGHT_UNDEFINED select the light one.
                        val isNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                        if (isNightMode == Configuration.UI_MODE_NIGHT_YES) {
                            VIDEO_URL_DARK
                        } else {
                            VIDEO_URL_LIGHT
                        }
                    }
                    else -> VIDEO_URL_LIGHT
                }
                // The video is read from a file of that name in the app's cache directory, not
                // fetched from a URL. If playback never reaches READY, the empty error handler
                // leaves videoLoaded false and the logo stays.
                val path = File(context.cacheDir, url).absolutePath
                val source = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri("file://$path"))
                // Reuses the player already attached to playerView when there is one, so
                // re-running this effect does not stack players.
                val player = createPlayer()
                // Reset before prepare so the logo shows until the listener sees STATE_READY for
                // this new source.
                videoLoaded.value = false
                player.setMediaSource(source)
                player.prepare()
            }
            LaunchedEffect(harryView) {
                harryLoaded.value = false
                harryView.lifecycleOwner = lifecycleOwner
                // Loading runs on the IO dispatcher, and the result is assigned after withContext
                // returns, back on the effect's own dispatcher.
                harryView.animationView.animation = withContext(Dispatchers.IO) {
                    harryView.loadAnimation()
                }
                harryView.message.setText(SignupR.string.signup_signin_overlay_headline)
                // After each animation finishes, waits a random 400 to 1399 ms and starts one of
                // three Happy scripts (index 0, 1 or 2). Because it launches in the lifecycle's
                // scope, nothing is scheduled when there is no lifecycle owner.
                harryView.animationView.onAnimationCompleted = {
                    lifecycleOwner?.lifecycle?.coroutineScope?.launch {
                        delay(Random.nextLong(400L, 1400L))
                        harryView.animationView.scripts = HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(3))
                    }
                }
                // Set only after the animation and the headline are in place, so the character
                // never appears half-initialised.
                harryLoaded.value = true
            }
            Column(
                modifier = Modifier
                    .background(EloTheme.colors.baseColor)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The crossfade targets the combined flag, so the swap happens once both loads are
                // done and reverts if either flag drops back to false.
                Crossfade(
                    targetState = videoLoaded.value && harryLoaded.value,
                    content = { loaded ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f),
                            contentAlignment = Alignment.TopStart
                        ) {
                            if (loaded) {
                                // The factory returns the field instance, so the same PlayerView
                                // and its player survive recompositions of this branch.
                                AndroidView(
                                    factory = {
                                        playerView
                                    },
                                    modifier = Modifier.fillMaxSize()
                                )
                                // The factory runs when this branch first appears and starts the
                                // first Happy script right away. Later scripts come from
                                // onAnimationCompleted.
                                AndroidView(
                                    modifier = Modifier.align(Alignment.BottomCenter),
                                    factory = {
                                        harryView.animationView.scripts = HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(3))
                                        harryView
                                    })
                            } else {
                                // Placeholder shown while either load is pending, tinted to the
                                // theme's content colour.
                                Image(
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .size(150.dp, 86.dp),
                                    painter = painterResource(id = SignupR.drawable.elo_logo),
                                    colorFilter = ColorFilter.tint(EloTheme.colors.contentColor),
                                    contentDescription = null,
                                    contentScale = ContentScale.FillBounds
                                )
                            }
                        }
                    }
                )
                // Either loading flag from the bloc state replaces the buttons and the privacy
                // link with a centred spinner.
                Crossfade(
                    targetState = state.isLoading || state.isLoggingInByFacebook,
                    content = { isLoading ->
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            if (isLoading) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.Center),
                                    color = EloTheme.colors.contentColor,
                                    strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
                                )
                            } else {
                                Column(
                                    modifier = Modifier
                                        .width(260.dp)
                                        .align(Alignment.Center),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Opens the sign-up bottom sheet, not an action; see
                                    // showOverlay.
                                    EloButton(
                                        text = stringResource(SignupR.string.signup_signin_signup),
                                        modifier = Modifier.fillMaxWidth(),
                                        onClick = { showOverlay() }
                                    )
                                    // Opens the relogin choice sheet, and the actual action is
                                    // sent only after an option is picked there.
                                    EloButton(
                                        text = stringResource(SignupR.string.signup_signin_already_have_an_account),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(top = 15.dp),
                                        onClick = { showRelogin() },
                                        colors = EloButtonDefaults.buttonColors(
                                            backgroundColor = EloTheme.colors.neutralLightColor,
                                            contentColor = EloTheme.colors.contentColor
                                        )
                                    )
                                }
                                // The only control here that reports straight to the bloc through
                                // onEvent.
                                EloTextButton(
                                    text = stringResource(com.obledex.app.feature.settings.R.string.settings_privacy_policy),
                                    color = EloTheme.colors.secondaryColor,
                                    modifier = Modifier
                                        .align(Alignment.BottomCenter)
                                        .padding(bottom = 6.dp),
                                    onClick = { onEvent(SignupSigninAction.ShowPrivacyPolicy) }
                                )
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Releasing and detaching the player means a later createPlayer builds a fresh one. Clearing
     * the callback stops new delayed scripts from being scheduled after teardown.
     */
    override fun onDestroyed() {
        playerView.player?.release()
        playerView.player = null
        harryView.reset()
        harryView.animationView.onAnimationCompleted = null
    }

    private fun createPlayer(): SimpleExoPlayer {
        // The safe cast turns both "no player" and "some other Player type" into null, and either
        // case builds a new player. A new player starts as soon as it is prepared and loops the
        // single item forever.
        return playerView.player.let { it as? SimpleExoPlayer } ?: SimpleExoPlayer.Builder(context).build().apply {
            this.playWhenReady = true
            this.repeatMode = Player.REPEAT_MODE_ALL
            this.addListener(object : Player.Listener {
                override fun onEvents(player: Player, events: Player.Events) {}

                // Only STATE_READY is handled. Later buffering or idle states never set
                // videoLoaded back to false, so once shown, the video stays visible.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playbackState == Player.STATE_READY) {
                        videoLoaded.value = true
                    }
                }

                override fun onPlayerError(error: PlaybackException) {}
            })
            // Attaching here is what lets later calls reuse this player and lets onDestroyed
            // release it.
            playerView.player = this
        }
    }

    private fun showOverlay() {
        // Returns silently when there is no bloc or no bottom sheet controller, so the tap does
        // nothing.
        val bloc = bloc ?: return
        val bottomSheetController = get<EloActivity>().bottomSheetController ?: return
        val view = SignupSigninOverlayView(context)
        // The overlay drives the same bloc as this screen. onDismiss detaches it and destroys the
        // overlay, so the bloc is not held after the sheet closes.
        view.bloc = bloc
        bottomSheetController.showBottomSheet(
            navigationDestination = NavigationDestination(NavigationHost.Overlay, ScreenName.Signup),
            stateView = view,
            state = BottomSheetState.Expanded,
            onDismiss = {
                view.bloc = null
                view.onDestroyed()
            }
        )
    }

    private fun showRelogin() {
        // The sheet content is built inline with three options whose clicks report an index (0, 1
        // or 2) to the shared onClick variable.
        val bottomSheetController = get<EloActivity>().bottomSheetController ?: return
        // Replaced below once the view exists, since the handler needs to dismiss it
        var onClick: (Int) -> Unit = {}
        // Its buttons call onClick through the captured variable. By the time a user can tap, that
        // variable already holds the handler assigned after this object is built.
        val view = object : AbstractComposeView(context) {
            @Composable
            override fun Content() {
                EloTheme {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 15.dp, top = 45.dp, end = 0.dp, bottom = 30.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(SignupR.string.signup_signin_relogin_overlay_headline),
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 30.dp),
                            color = EloTheme.colors.contentColor,
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.subtitle1
                        )
                        // Index 0, which the handler maps to the Facebook login action.
                        SignupOption(
                            icon = AssetsR.drawable.icon_facebook_filled,
                            iconTint = Color.Unspecified,
                            label = SignupR.string.signup_signin_facebook_login,
                            modifier = Modifier.padding(top = 24.dp),
                            onClick = { onClick(0) }
                        )
                        // Index 1, which maps to AlreadyHaveAccountClicked.
                        SignupOption(
                            icon = AssetsR.drawable.icon_person,
                            iconTint = EloTheme.colors.contentColor,
                            label = SignupR.string.signup_signin_elo_id_and_password,
                            modifier = Modifier.padding(top = 24.dp),
                            onClick = { onClick(1) }
                        )
                        // Index 2, which maps to ForgotCredentials.
                        SignupOption(
                            icon = AssetsR.drawable.icon_news,
                            iconTint = EloTheme.colors.contentColor,
                            label = SignupR.string.signup_signin_forgot_password,
                            modifier = Modifier.padding(top = 24.dp),
                            onClick = { onClick(2) }
                        )
                    }
                }
            }
        }
        // Dismisses the sheet first, then maps the index to an action. For example, tapping the
        // forgot-password row calls onClick(2), which closes the sheet and sends
        // ForgotCredentials. Any other index maps to null and sends nothing.
        onClick = { position ->
            bottomSheetController.dismiss(view)
            val action = when (position) {
                0 -> SignupSigninAction.FacebookLoginClicked
                1 -> SignupSigninAction.AlreadyHaveAccountClicked
                2 -> SignupSigninAction.ForgotCredentials
                else -> null
            }
            action?.let { onEvent(it) }
        }
        // Unlike the sign-up overlay, this sheet gets no onDismiss, since its content holds no
        // bloc to detach.
        bottomSheetController.showBottomSheet(
            navigationDestination = NavigationDestination(NavigationHost.Overlay, ScreenName.Relogin),
            stateView = view
        )
    }

    companion object {
        /**
         * Despite the URL names, these are file names resolved against the cache directory.
         */
        const val VIDEO_URL_DARK = "onboarding_video_dark.mp4"
        const val VIDEO_URL_LIGHT = "onboarding_video_light.mp4"
    }
}
