/*
 * A transition that animates a view from its translationX and translationY in the start scene to
 * their values in the end scene. The framework captures both values under two private keys.
 * createAnimator then compares them and builds one animator for both axes, but only when they
 * differ, after putting the view back at its start translation.
 */
package com.obledex.app.core.android.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * Animates changes of a view's translationX and translationY.
 */
class Translation : Transition() {

    private fun captureValues(transitionValues: TransitionValues) {
        transitionValues.values[PROPNAME_TRANSLATION_X] = transitionValues.view.translationX
        transitionValues.values[PROPNAME_TRANSLATION_Y] = transitionValues.view.translationY
    }

    /**
     * Start and end are captured the same way; the framework calls these before and after the
     * scene change.
     */
    override fun captureStartValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun captureEndValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    /**
     * The framework compares start and end values only on these two keys.
     */
    override fun getTransitionProperties(): Array<String> = PROPERTIES

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // A view that appears or disappears has only one side captured and gets no animation.
        if (startValues == null || endValues == null) return null
        // captureValues stores boxed Floats, so these casts hold for captured views.
        val startX = startValues.values[PROPNAME_TRANSLATION_X] as Float
        val startY = startValues.values[PROPNAME_TRANSLATION_Y] as Float
        val endX = endValues.values[PROPNAME_TRANSLATION_X] as Float
        val endY = endValues.values[PROPNAME_TRANSLATION_Y] as Float
        // Example: start (0, 40) and end (0, 0) animate Y while X stays put; if neither axis
        // changed, null is returned.
        if (startX == endX && startY == endY) return null
        val view = endValues.view
        // After the change the view already holds its end translation; resetting it avoids a
        // one-frame jump before the animator starts.
        view.translationX = startX
        view.translationY = startY
        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY),
        )
    }

    private companion object {
        /**
         * The prefix keeps these keys apart from other transitions' keys in the shared values map.
         */
        const val PROPNAME_TRANSLATION_X = "elo:translation:translationX"
        const val PROPNAME_TRANSLATION_Y = "elo:translation:translationY"
        val PROPERTIES = arrayOf(PROPNAME_TRANSLATION_X, PROPNAME_TRANSLATION_Y)
    }
}
