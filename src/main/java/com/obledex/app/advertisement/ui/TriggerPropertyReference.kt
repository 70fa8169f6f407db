/*
 * Describes the Boolean trigger property of Accounting as a property reference; get casts its
 * receiver to Accounting, so any other receiver throws ClassCastException.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlin.jvm.internal.PropertyReference1Impl

internal object TriggerPropertyReference : PropertyReference1Impl(
    AdvertisementState.Accounting::class.java,
    "trigger",
    "getTrigger()Z",
    0
) {

    override fun get(receiver: Any?): Any? =
        (receiver as AdvertisementState.Accounting).trigger
}
