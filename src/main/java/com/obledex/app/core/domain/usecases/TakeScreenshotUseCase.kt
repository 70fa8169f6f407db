/*
 * Suspending contract for taking a screenshot, returning a nullable Uri.
 */
package com.obledex.app.core.domain.usecases

import android.net.Uri

interface TakeScreenshotUseCase {
    suspend operator fun invoke(): Uri?
}
