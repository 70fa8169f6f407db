/*
 * Loads nine spacing dimensions when Spacings is constructed and exposes them through dip.
 */
package com.obledex.app.core.android.view

import android.content.Context
import com.obledex.app.ui.foundation.R

class Spacings(val context: Context) {

    /**
     * One property per spacing dimension; values are whole pixels from getDimensionPixelSize.
     */
    interface DipValues {
        val xxs: Int
        val xs: Int
        val s: Int
        val sm: Int
        val m: Int
        val l: Int
        val xl: Int
        val xxl: Int
        val xxxl: Int
    }

    /**
     * These initializers run once when the object is created, so later resource changes need a new
     * Spacings.
     */
    val dip: DipValues = object : DipValues {
        override val xxs = context.resources.getDimensionPixelSize(R.dimen.spacing_xxs)
        override val xs = context.resources.getDimensionPixelSize(R.dimen.spacing_xs)
        override val s = context.resources.getDimensionPixelSize(R.dimen.spacing_s)
        override val sm = context.resources.getDimensionPixelSize(R.dimen.spacing_sm)
        override val m = context.resources.getDimensionPixelSize(R.dimen.spacing_m)
        override val l = context.resources.getDimensionPixelSize(R.dimen.spacing_l)
        override val xl = context.resources.getDimensionPixelSize(R.dimen.spacing_xl)
        override val xxl = context.resources.getDimensionPixelSize(R.dimen.spacing_xxl)
        override val xxxl = context.resources.getDimensionPixelSize(R.dimen.spacing_xxxl)
    }
}
