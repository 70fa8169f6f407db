/*
 * Adapts Adapty's logout callback to a suspended coroutine. A null error resumes it with Unit, and
 * a non-null error is thrown in the caller.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.errors.AdaptyError
import com.adapty.utils.ErrorCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class LogoutErrorCallback(
  private val continuation: CancellableContinuation<Unit>
) : ErrorCallback {
  override fun onResult(error: AdaptyError?) {
    // Results that arrive after the coroutine is inactive are ignored.
    if (!continuation.isActive) return
    if (error != null) return continuation.resumeWithException(error)
    continuation.resume(value = Unit)
  }
}
