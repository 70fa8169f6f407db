/*
 * Rounds a Dp to whole dp, so 3.4 dp floors to 3 and ceils to 4.
 */
package com.obledex.app.compose.ui.unit

import androidx.compose.ui.unit.Dp
import kotlin.math.ceil
import kotlin.math.floor

fun Dp.floor() = Dp(floor(value))
fun Dp.ceil() = Dp(ceil(value))
