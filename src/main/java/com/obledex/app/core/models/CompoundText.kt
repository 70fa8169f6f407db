/*
 * Pairs a label with an optional icon, which is null unless given.
 */
package com.obledex.app.core.models

import com.obledex.app.core.drawable.Image

data class CompoundText(val label: CharSequence, val icon: Image? = null)
