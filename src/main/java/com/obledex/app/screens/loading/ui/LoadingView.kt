/*
 * Compose view that draws each LoadingState with LoadingScreen inside EloTheme and passes on the
 * inherited onEvent callback.
 */
package com.obledex.app.screens.loading.ui

import android.content.Context
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.screens.loading.bloc.LoadingState

class LoadingView(context: Context) : AbstractBlocComposeView<LoadingState, Any>(context) {

    @Composable
    override fun Content(state: LoadingState) {
        EloTheme {
            LoadingScreen(state, onEvent)
        }
    }
}
