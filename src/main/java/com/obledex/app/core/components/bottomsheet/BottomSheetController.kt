/*
 * Contract for a lifecycle-aware host that shows and dismisses bottom sheets, exposes whether one
 * is showing as a flow of container states, and reports show, dismiss and back events per
 * navigation destination to an optional listener. showBottomSheet returns a handle whose
 * isHideable can be changed after showing. The navigator bloc and the listener are both nullable,
 * settable properties.
 */
package com.obledex.app.core.components.bottomsheet

import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.navigator.AbstractNavigatorState
import com.obledex.app.core.components.navigator.NavigationDestination

import kotlinx.coroutines.flow.Flow

interface BottomSheetController : LifecycleOwner {
    val state: Flow<BottomSheetContainerState>
    fun showBottomSheet(
        destination: NavigationDestination,
        content: View,
        layoutParams: FrameLayout.LayoutParams? = null,
        initialState: BottomSheetState? = null,
        isModal: Boolean? = null,
        handleBack: (() -> Boolean)? = null,
        onDismissed: (Boolean) -> Unit = {},
        callback: () -> Unit = {}
    ): BottomSheetInterface
    
    fun dismiss(
        content: View? = null,
        onDismissed: (() -> Unit)? = null,
    )
    
    var navigator: Bloc<AbstractNavigatorState, Any>?
    var listener: Listener?
    
    interface Listener {
        fun goBack(destination: NavigationDestination)
        
        fun onShown(destination: NavigationDestination)
        
        fun onDismissed(destination: NavigationDestination, isHidden: Boolean)
    }
}
