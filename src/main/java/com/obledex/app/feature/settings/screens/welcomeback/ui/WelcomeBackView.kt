/*
 * Renders the welcome-back dialog from the view model's state. While loading it shows a spinner in
 * a fixed-height box. Once loaded it shows the vacation dialog content with its strings and busy
 * flag. Tapping the button sends OkClicked back through onEvent.
 */
package com.obledex.app.feature.settings.screens.welcomeback.ui

import com.obledex.app.core.business.user.UserTitle
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.actor.VacationDialogContent
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.welcomeback.viewmodel.WelcomeBackViewModel

class WelcomeBackView(context: Context) : AbstractBlocComposeView<WelcomeBackViewModel.State, WelcomeBackViewModel.Event>(context) {

    @Composable
    override fun Content(state: WelcomeBackViewModel.State) {
        EloTheme {
            // Any state other than Loading or Loaded falls to the empty else branch and draws
            // nothing inside the theme.
            when (state) {
                is WelcomeBackViewModel.State.Loading -> {
                    // Fixed 250dp height gives the spinner a set area while the state is still
                    // loading.
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .height(250.dp)) {
                        Loading()
                    }
                }
                is WelcomeBackViewModel.State.Loaded -> {
                    // Arguments are positional, so their order must match VacationDialogContent's
                    // parameters, with busy passed last.
                    VacationDialogContent(
                        state.actor,
                        UserTitle.Vacation,
                        stringResource(R.string.welcome_back_dialog_headline),
                        stringResource(R.string.welcome_back_dialog_subline),
                        stringResource(R.string.welcome_back_dialog_button),
                        { onEvent(WelcomeBackViewModel.Event.OkClicked) },
                        state.busy
                    )
                }
                else -> {}
            }
        }
    }

}
