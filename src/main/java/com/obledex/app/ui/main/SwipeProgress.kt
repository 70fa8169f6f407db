/*
 * Describes a move from one value to another, with progress as a fraction.
 */
package com.obledex.app.ui.main

data class SwipeProgress<T>(
    val from: T,
    val to: T,
    val fraction: Float,
)
