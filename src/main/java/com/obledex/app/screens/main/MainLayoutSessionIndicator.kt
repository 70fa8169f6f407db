/*
 * Shows a thin indeterminate progress bar along the top of the main layout while the session is
 * not connected, except when there is no active screen or on the loading and sign-in screens. The
 * constructor adds the bar to the constraint layout and then starts a lifecycle-bound coroutine.
 * That coroutine turns navigator state into a suppress flag, switches to the session state when
 * not suppressed, debounces it, and animates the bar's visibility. Call dispose when the owner is
 * done so the collection stops.
 */
package com.obledex.app.screens.main

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.launchWhenStarted
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.feature.legacy.databinding.MainLayoutBinding
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import splitties.views.dsl.constraintlayout.createConstraintLayoutParams

class MainLayoutSessionIndicator(
    val binding: MainLayoutBinding,
    lifecycleOwner: LifecycleOwner
) : KoinComponent {

    private val application: EloApplication by inject()
    private val colorScheme: ColorScheme by inject()

    private var job: Job? = null

    /**
     * Uses the two warning colors, with a transparent background and track so only the moving
     * segment shows. It starts invisible so nothing appears before the first emission.
     */
    private val progressIndicator = LinearProgressIndicator(binding.root.context).apply {
        isIndeterminate = true
        setIndicatorColor(colorScheme.warningColor, colorScheme.warningColor2)
        setBackgroundColor(Color.TRANSPARENT)
        setTrackColor(Color.TRANSPARENT)
        visibility = View.INVISIBLE
    }

    init {
        binding.mainLayout.addView(
            progressIndicator,
            binding.mainLayout.createConstraintLayoutParams(MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // MATCH_CONSTRAINT width with start and end pinned to the parent makes the bar
                // span the full width at the top edge.
                topToTop = PARENT_ID
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                validate()
            }
        )

        // launchWhenStarted suspends collection while the lifecycle is below STARTED. The job is
        // kept so dispose can cancel it.
        job = lifecycleOwner.lifecycle.coroutineScope.launchWhenStarted {
            application.navigator
                .navigatorController
                .navigatorState
                .map {
                    // No session indicator while there is no screen or on the loading and sign-in screens
                    it.activeScreen == null || when (it.activeScreen?.name) {
                        // A true result here suppresses the indicator, despite the name
                        // hasProperScreen used further down.
                        ScreenName.Loading,
                        ScreenName.Relogin,
                        ScreenName.SigninCredentials,
                        ScreenName.Signup,
                        ScreenName.SignupSignin -> true
                        else -> false
                    }
                }
                .distinctUntilChanged()
                .flatMapLatest { hasProperScreen ->
                    if (hasProperScreen) flowOf(false) else application.sessionManager.sessionState
                        .debounce { if (it is SessionState.Connected) 0.seconds else 5.seconds }
                        .map { it !is SessionState.Connected }
                }
                .collect {
                    // False hides the bar and true shows it, both through the animated visibility
                    // change.
                    if (!it) {
                        progressIndicator.animateVisibility(View.INVISIBLE)
                    } else {
                        progressIndicator.animateVisibility(View.VISIBLE)
                    }

                }
        }
    }

    /**
     * Only the collection is cancelled. The progress bar stays attached to the layout.
     */
    fun dispose() {
        job?.cancel()
    }
}
