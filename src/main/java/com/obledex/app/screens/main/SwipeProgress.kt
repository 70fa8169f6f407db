/*
 * Describes a transition from one value to another, with fraction giving progress between them.
 */
package com.obledex.app.screens.main

data class SwipeProgress<T>(
    val from: T,
    val to: T,
    val fraction: Float,
)
