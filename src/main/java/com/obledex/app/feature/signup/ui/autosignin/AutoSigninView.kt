/*
 * Shows the auto sign-in dialog: a title, a centred loading indicator and a cancel button that
 * fades in after five seconds. The view model is resolved once, its state is collected, and its
 * add method becomes the event sink. Tapping cancel sends Event.Cancel to it.
 */
package com.obledex.app.feature.signup.ui.autosignin

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.signup.R
import kotlinx.coroutines.delay
import org.koin.core.context.GlobalContext
import kotlin.time.Duration.Companion.seconds
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
internal fun AutoSignin() {
    // Resolve the view model from the composition or from the current navigation entry
    val parameters = emptyArray<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val currentViewModel = LocalViewModel.current
    val viewModel = remember(parameters) {
        // The composition-local view model wins over the current screen's. If neither exists,
        // requireNotNull throws IllegalArgumentException naming the current screen.
        val owner = currentViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already an AutoSigninViewModel is used as is. Any other owner is cast
        // to NavigationViewModel, and the cast throws ClassCastException if it is not one.
        if (owner is AutoSigninViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(AutoSigninViewModel::class, *parameters)
        }
    }

    // Seeding with currentState gives the first frame a value before the flow emits.
    val state: AutoSigninViewModel.State = viewModel.collectAsState(viewModel.currentState).value
    // Remembered per view model so the same function reference is passed on each recomposition.
    val onEvent = remember(viewModel) { viewModel::add }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DialogTitle(
            text = stringResource(R.string.auto_signin_title),
            modifier = Modifier
                .padding(top = 20.dp)
                .padding(horizontal = 30.dp)
        )

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            Loading(modifier = Modifier.align(Alignment.Center))
        }

        val isCancelButtonVisible = remember { mutableStateOf(false) }
        // Runs once on entering composition. If the dialog leaves earlier, the coroutine is
        // cancelled and the flag is never set. The plain remember resets the flag when the dialog
        // is shown again.
        LaunchedEffect(Unit) {
            delay(5.seconds)
            isCancelButtonVisible.value = true
        }
        val alpha by animateFloatAsState(if (isCancelButtonVisible.value) 1.0f else 0.0f)

        val cancelButtonText = stringResource(FoundationR.string.button_label_cancel)
        val cancelButtonColor = EloTheme.colors.secondaryColor

        EloTextButton(
            text = cancelButtonText,
            onClick = { onEvent(AutoSigninViewModel.Event.Cancel) },
            color = cancelButtonColor,
            modifier = Modifier
                .padding(bottom = 20.dp)
                .alpha(alpha),
            enabled = isCancelButtonVisible.value,
        )
    }
}
