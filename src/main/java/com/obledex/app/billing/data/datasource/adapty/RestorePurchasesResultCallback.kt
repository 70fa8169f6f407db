/*
 * Resumes a suspended restore call when Adapty reports back. Success completes it with Unit and
 * discards the returned profile, and an error is thrown in the caller.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.models.AdaptyProfile
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ResultCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class RestorePurchasesResultCallback(
  private val continuation: CancellableContinuation<Unit>
) : ResultCallback<AdaptyProfile> {
  override fun onResult(result: AdaptyResult<AdaptyProfile>) {
    // Nothing happens once the coroutine is no longer active.
    if (!continuation.isActive) return
    when (result) {
      is AdaptyResult.Success -> continuation.resume(value = Unit)
      is AdaptyResult.Error -> continuation.resumeWithException(result.error)
    }
  }
}
