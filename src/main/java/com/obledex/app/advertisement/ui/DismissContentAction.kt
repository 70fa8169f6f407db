/*
 * Wraps a no-argument callback that reports the captured popup view to the controller as
 * dismissed.
 */
package com.obledex.app.advertisement.ui

import kotlin.jvm.internal.Lambda

internal class DismissContentAction(
    private val controller: AdvertisementPopupController,
    private val content: AdvertisementPopupView,
) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        // The view captured at construction is passed back, so the controller can compare it with
        // its current dialog.
        controller.onAdBreakDialogDismissed(content)
    }
}
