/*
 * Debug helper that logs how many times the calling composable has been composed.
 */
package com.obledex.app.compose.ui

import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember

const val EnableDebugCompositionLogs=true
@Composable
inline fun LogCompositions(tag: String, isDebug: Boolean = EnableDebugCompositionLogs) {
    if (isDebug) {
        // SideEffect runs after each composition commits, so the log lags by one: the first
        // composition logs 0, the second logs 1.
        val ref = remember { Ref(0) }
        SideEffect { ref.value++ }
        Log.d(tag, "Compositions: ${ref.value}")
    }
}
