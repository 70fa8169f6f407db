/*
 * Reports a change between two Accounting states only when their units or trigger differ, so no
 * other field causes a change.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlin.jvm.internal.Lambda

internal object AccountingChanged : Lambda<Boolean>(2)
    , (AdvertisementState.Accounting, AdvertisementState.Accounting) -> Boolean {

    override fun invoke(s1: AdvertisementState.Accounting, s2: AdvertisementState.Accounting): Boolean =
        s1.units != s2.units || s1.trigger != s2.trigger
}
