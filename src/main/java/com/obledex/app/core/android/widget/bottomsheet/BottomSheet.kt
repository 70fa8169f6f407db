/*
 * Value holder for one queued sheet: its destination, content view, resolved layout params,
 * optional initial state, modal flag and back handler, plus the dismissal callback and a callback
 * run once shown.
 */
package com.obledex.app.core.android.widget.bottomsheet

import android.view.View
import android.widget.FrameLayout
import com.obledex.app.core.components.bottomsheet.BottomSheetState
import com.obledex.app.core.components.navigator.NavigationDestination

internal data class BottomSheet(
    val destination: NavigationDestination,
    val content: View,
    val layoutParams: FrameLayout.LayoutParams,
    val initialState: BottomSheetState?,
    val isModal: Boolean?,
    val handleBack: (() -> Boolean)?,
    val onDismissed: (Boolean) -> Unit,
    val callback: () -> Unit,
)
