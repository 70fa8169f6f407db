/*
 * Declares a composable screen entry point that emits no UI when composed.
 */
package com.obledex.app.v3.cardstack

import androidx.compose.runtime.Composable

@Composable
fun CardStackScreen() {
}
