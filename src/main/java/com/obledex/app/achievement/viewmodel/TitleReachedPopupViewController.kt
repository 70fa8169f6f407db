package com.obledex.app.achievement.viewmodel

import android.animation.Animator

/**
 * Cancels each animator in turn; an empty collection does nothing.
 */
internal fun Collection<Animator>.cancelAll() =
    forEach { it.cancel() }
