/*
 * Animates an AchievementView's overlap from a captured start state to an end state. Start capture
 * records the view's current overlap, while end capture records the constructor's endValue when
 * one is given, else the view's overlap at that moment. isTransitionRequired skips views whose two
 * recorded values are equal, and createAnimator resets the view to the start value, then drives
 * the Property below with an ObjectAnimator.
 */
package com.obledex.app.achievement.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.util.Property
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import com.obledex.app.achievement.view.AchievementView

/**
 * A [Transition] that changes an [AchievementView] overlap.
 */
class AchievementOverlapTransition(private val endValue: Float? = null) : Transition() {
    companion object {
        private const val OVERLAP_PROPERTY_NAME = "android:achievementOverlap:overlap"

        /**
         * Lets ObjectAnimator read and write overlap directly; a null view yields null and ignores
         * writes.
         */
        private val OVERLAP_PROPERTY =
            object : Property<AchievementView, Float>(Float::class.java, "overlap") {
                override fun get(view: AchievementView?): Float? = view?.overlap

                override fun set(view: AchievementView?, value: Float) {
                    view?.overlap = value
                }
            }

        private val TRANSITION_PROPS = arrayOf(OVERLAP_PROPERTY_NAME)
    }

    override fun getTransitionProperties(): Array<String> = TRANSITION_PROPS

    override fun isTransitionRequired(
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Boolean {
        if (startValues == null && endValues == null) {
            return false
        }

        val startOverlap = startValues?.values?.get(OVERLAP_PROPERTY_NAME)
        val endOverlap = endValues?.values?.get(OVERLAP_PROPERTY_NAME)
        // A missing side compares as null, so start 0.5f with no end values still counts as
        // required, though createAnimator returns null then.
        return startOverlap != endOverlap
    }

    private fun captureValues(transitionValues: TransitionValues, value: Float?) {
        (transitionValues.view as? AchievementView)?.let {
            // Views that are not AchievementView record nothing, so they never animate.
            transitionValues.values[OVERLAP_PROPERTY_NAME] = value ?: it.overlap
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) =
        captureValues(transitionValues, null)

    override fun captureEndValues(transitionValues: TransitionValues) =
        captureValues(transitionValues, endValue)

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null || endValues == null) {
            return null
        }

        val view = endValues.view as? AchievementView ?: return null

        val startOverlap = startValues.values[OVERLAP_PROPERTY_NAME] as? Float ?: return null
        val endOverlap = endValues.values[OVERLAP_PROPERTY_NAME] as? Float ?: return null

        // Resets the view first so the opening frame matches the captured start rather than the
        // view's current end state.
        view.overlap = startOverlap
        return ObjectAnimator.ofFloat(view, OVERLAP_PROPERTY, startOverlap, endOverlap)
    }
}
