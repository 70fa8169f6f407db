/*
 * Runs an onboarding screen that plays an animation while category suggestions are being created,
 * then shows a button to finish. Content starts one effect that loads the animation package within
 * 10 seconds and stores the outcome in animation, and sets animationFinished when a "finish"
 * script starts or the fallback wait ends. The progress indicator shows, and the button row stays
 * empty, until state.suggestionsCreated and animationFinished are both true. Clicking the button
 * sends SelectCategoryEvent.Finished through onEvent.
 */
package com.obledex.app.screens.onboarding.category

import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.components.lottie.view.LottieAnimationView
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.onboarding.category.bloc.SelectCategoryEvent
import com.obledex.app.screens.onboarding.category.bloc.SelectCategoryState
import kotlin.Result
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * KoinComponent lets Content resolve LottieAnimationManager with get() during composition.
 */
class SelectCategoryView(
    context: Context
) : AbstractBlocComposeView<SelectCategoryState, Any>(context), KoinComponent {

    private val logger: Logger = EloLogger()

    /**
     * Created once per view, so the started-listener attached in the effect and the view handed to
     * AndroidView are the same object; the AndroidView factory returns this instance instead of
     * building a new one.
     */
    private val lottieAnimationView = LottieAnimationView(context)

    @Composable
    override fun Content(state: SelectCategoryState) {
        EloTheme {
            val lottieAnimationManager = get<LottieAnimationManager>()

            // null means loading has not ended or hit the 10-second timeout; a failed Result means
            // loading threw, and a successful one carries the animation to play.
            val animation: MutableState<Result<LottieAnimation>?> = remember {
                mutableStateOf(null)
            }

            // Only ever moves from false to true; remember keeps it across recompositions.
            val animationFinished = remember {
                mutableStateOf(false)
            }

            // Keyed on Unit, so it runs once while this content stays composed and is cancelled
            // when it leaves.
            LaunchedEffect(Unit) {
                // Script names other than "finish" are ignored, and a repeated "finish" changes
                // nothing once the flag is set.
                lottieAnimationView.setOnAnimationStartedListener { script ->
                    if (script == "finish" && !animationFinished.value) {
                        animationFinished.value = true
                    }
                }

                // Taken before loading, so the fallback wait below counts the load time toward its
                // 5 seconds.
                val startTime = EloClock.currentTimeMillis()

                animation.value = withTimeoutOrNull(10.seconds) {
                    // Any exception from loading, including the one from !! when load returns
                    // null, becomes a failed Result instead of ending the effect.
                    kotlin.runCatching {
                        val animationPackage = lottieAnimationManager.loadHarryAnimationPackage()

                        logger.debug {
                            "animation package loaded: ${animationPackage.directory.absolutePath}"
                        }

                        animationPackage.load("select_games", "images")!!
                    }.onFailure {
                        // The failure is only logged; the failed Result is still stored and
                        // selects the empty-state image below.
                        logger.error(it) {
                            "unable to load animation"
                        }
                    }
                }

                // Without a loaded animation (the 10-second timeout gave null, or the load failed)
                // no "finish" script starts, so the wait ends here, at least 5 seconds after the
                // start. delay() returns at once for zero or negative values: with startTime 0 and
                // the timeout at 10000 ms, delay is 5000 - 10000 = -5000, so animationFinished is
                // set immediately.
                if (animation.value?.isSuccess != true) {
                    // For example, a load that fails after 1200 ms gives 5000 - 1200 = 3800 ms of
                    // waiting before the flag is set.
                    val delay = (startTime + 5_000) - EloClock.currentTimeMillis()

                    delay(delay)
                    animationFinished.value = true
                }
            }

            // The weighted Box above and the weighted Spacer at the bottom share the leftover
            // height equally, which centers the animation and button column vertically.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // When the condition turns true the indicator fades out to an empty box; there
                    // is no content for the true state.
                    Crossfade(
                        targetState = state.suggestionsCreated && animationFinished.value,
                        content = {
                            if (!it) {
                                BlocProgressIndicator()
                            }
                        }
                    )
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // aspectRatio(2f) makes the height half the width: 360 dp wide gives 180 dp
                    // tall, whichever of the three cases is shown.
                    Crossfade(
                        targetState = animation.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f),
                    ) { res ->
                        val data = res?.getOrNull()

                        // null shows an empty spacer, success with data shows the animation view,
                        // and any other result (a failure) shows the static games empty-state
                        // image.
                        when {
                            res == null ->
                                Spacer(Modifier.fillMaxSize())

                            // The factory runs only when the AndroidView is first created, so the
                            // animation and its script names are set on the shared view once per
                            // creation, not on each recomposition.
                            res.isSuccess && data != null ->
                                AndroidView(
                                    modifier = Modifier.fillMaxSize(),
                                    factory = {
                                        lottieAnimationView.setAnimation(data)
                                        lottieAnimationView.setScripts(data.description.script.map { it.name })
                                        lottieAnimationView
                                    }
                                )

                            else ->
                                EloImage(
                                    uri = EloEmptyStateUris.games,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(horizontal = 45.dp),
                                )
                        }
                    }

                    // Uses the same condition as the indicator above, so the button fades in as
                    // the indicator fades out; the fixed height keeps the layout from shifting
                    // between the two states.
                    Crossfade(
                        targetState = state.suggestionsCreated && animationFinished.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 15.dp)
                            .height(ButtonDefaults.MinHeight),
                    ) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            if (it) {
                                // The only place this screen sends an event.
                                EloButton(
                                    stringResource(R.string.onboarding_select_category_finished_button),
                                    onClick = { onEvent(SelectCategoryEvent.Finished) },
                                    modifier = Modifier.defaultMinSize(minWidth = 200.dp),
                                )
                            } else {
                                Spacer(Modifier.fillMaxSize())
                            }
                        }
                    }
                }

                // Matches the top Box's weight so the middle column stays centered.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
