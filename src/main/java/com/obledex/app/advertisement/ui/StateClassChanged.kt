package com.obledex.app.advertisement.ui

import com.obledex.app.advertisement.domain.AdvertisementState
import kotlin.jvm.internal.Lambda

/**
 * Two states of the same subtype with different field values count as unchanged.
 */
internal object StateClassChanged : Lambda<Boolean>(2), (AdvertisementState, AdvertisementState) -> Boolean {

    // Two states differ only when their concrete state types differ.
    override fun invoke(
        s1: AdvertisementState,
        s2: AdvertisementState,
    ): Boolean = s1::class != s2::class
}
