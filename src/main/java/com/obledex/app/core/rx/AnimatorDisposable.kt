/*
 * Wraps an Animator as a Disposable: dispose cancels it, and it reads as disposed whenever the
 * animator is not started.
 */
package com.obledex.app.core.rx

import android.animation.Animator
import com.obledex.app.core.utils.Disposable

class AnimatorDisposable(val animator: Animator) : Disposable {

  override val isDisposed: Boolean
    get() = !animator.isStarted

  override fun dispose() {
    animator.cancel()
  }
}
