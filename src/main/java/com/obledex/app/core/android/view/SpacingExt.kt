/*
 * Reads two spacing dimensions as pixel sizes from the view's resources on every access.
 */
package com.obledex.app.core.android.view

import android.view.View
import com.obledex.app.ui.foundation.R

val View.spacingSm: Int get() = resources.getDimensionPixelSize(R.dimen.spacing_sm)
val View.spacingL: Int get() = resources.getDimensionPixelSize(R.dimen.spacing_l)
