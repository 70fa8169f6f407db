/*
 * Turns the Material 3 window size calculation for an Activity into the app's WindowSizeClass and
 * shares it through a composition local. The value from rememberWindowSizeClass or windowSizeClass
 * must be provided to LocalWindowSizeClass before calculateDefaultWidthFraction reads it, because
 * the local's default throws.
 */
@file:JvmName("WindowSizeClassKt")

package com.obledex.app.compose.ui

import android.app.Activity
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.core.utils.activity

val LocalWindowSizeClass: ProvidableCompositionLocal<WindowSizeClass> =
    staticCompositionLocalOf { error("WindowSizeClass not defined") }


@Composable
fun rememberWindowSizeClass(): WindowSizeClass {
    val context = LocalContext.current
    // The activity lookup is cached per context, and a null result falls back to Compact on both
    // axes.
    val activity = remember(context) { context.activity }

    return if (activity == null) {
        WindowSizeClass(
            WindowWidthSizeClass.Compact,
            WindowHeightSizeClass.Compact
        )
    } else {
        val rawWindowSizeClass = calculateWindowSizeClass(activity)
        // Keyed on the raw Material class, so the same mapped instance is reused until a size
        // bucket changes.
        remember(rawWindowSizeClass) {
            WindowSizeClass(
                WindowWidthSizeClass.valueOf(rawWindowSizeClass.widthSizeClass),
                WindowHeightSizeClass.valueOf(rawWindowSizeClass.heightSizeClass)
            )
        }
    }
}

@Composable
fun windowSizeClass(activity: Activity): WindowSizeClass {
    val rawWindowSizeClass = calculateWindowSizeClass(activity)
    return (WindowSizeClass(
        WindowWidthSizeClass.valueOf(rawWindowSizeClass.widthSizeClass),
        WindowHeightSizeClass.valueOf(rawWindowSizeClass.heightSizeClass)
    ))
}

/**
 * Calculates the default width of the content based on [WindowSizeClass], and a [paddingCompact]
 * if needed for [WindowWidthSizeClass.Compact].
 */
@Composable
fun calculateDefaultWidthFraction(
    paddingCompact: Dp = 0.dp
): Float {
    // Compact width takes paddingCompact twice from a 360.dp reference. For example, 16.dp gives
    // (360 - 32) / 360 ≈ 0.91, and no padding gives 1.
    return when (LocalWindowSizeClass.current.widthSizeClass) {
        WindowWidthSizeClass.Medium -> 0.75f
        WindowWidthSizeClass.Expanded -> 0.6f
        else -> (360.dp - paddingCompact * 2) / 360.dp
    }
}
