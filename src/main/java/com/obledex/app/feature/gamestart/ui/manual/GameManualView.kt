/*
 * Shows a game package's manual in a web view, with the content chosen by the state of a
 * GameManualViewModel. The composable gets the view model once. It takes it from the composition
 * when one is provided there, or otherwise from the current screen's NavigationViewModel. It then
 * collects the view model's state and shows a loading indicator, an error empty state, or the
 * loaded manual. The manual sits over the package background, with a version badge on top.
 */
package com.obledex.app.feature.gamestart.ui.manual

import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.webview.ScrollingWebView
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.ui.foundation.R
import org.koin.core.context.GlobalContext

@Composable
fun GameManual() {
    // Holds no extra arguments; it is the remember key and is spread into getViewModel when the
    // manual view model is built through navigation.
    val parameters = arrayOf<Any?>()
    // Taken from the Koin root scope; used only for the fallback screen lookup and the error
    // message.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Use the provided view model, or fall back to the one of the current screen
    val viewmodel = remember(parameters) {
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException, naming the current screen, when neither the composition
        // nor the screen supplies a view model.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that already is the manual view model is used directly; any other owner is cast
        // to NavigationViewModel, which throws if it is not one.
        if (GameManualViewModel::class.isInstance(owner)) {
            owner as GameManualViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(GameManualViewModel::class, *parameters)
        }
    }
    // Starts from currentState, so the first frame already matches the view model before any new
    // value arrives.
    val state by viewmodel.collectAsState(viewmodel.currentState)

    // Binding the state to s lets the Loaded branch smart-cast; the delegated state property
    // cannot be smart-cast.
    when (val s = state) {
        GameManualViewModel.State.Loading -> Loading()
        GameManualViewModel.State.Error -> Box(modifier = Modifier.fillMaxSize()) {
            EmptyStateView(
                subline = stringResource(id = R.string.generic_error_headline),
                headline = stringResource(id = R.string.generic_error_headline),
                uri = EloEmptyStateUris.search
            )
        }
        is GameManualViewModel.State.Loaded -> Box(modifier = Modifier.fillMaxSize()) {
            GamePackageBackground(
                gamePackage = s.gamePackage,
                modifier = Modifier.fillMaxSize(),
            )
            // Has no keys, so the URL is built once while this branch stays composed; for example,
            // anchor "setup" gives manualUrl() + "#setup".
            val url = remember {
                if(s.anchor != null){
                    s.gamePackage.manualUrl() + "#${s.anchor}"
                } else {
                    s.gamePackage.manualUrl()
                }
            }
            // Box stacks children in order, and the transparent page lets the package background
            // drawn before it show through.
            ScrollingWebView(
                url = url,
                modifier = Modifier.fillMaxSize(),
                onCreated = { webView -> webView.setBackgroundColor(Color.TRANSPARENT) }
            )
            // Drawn last so it sits above the web view; for example, version 3 shows as "v3" in
            // the top-end corner.
            Text(
                "v${s.gamePackage.version}",
                modifier = Modifier.align(Alignment.TopEnd)
                    .background(EloTheme.colors.baseColor, RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 0.dp, bottomEnd = 16.dp))
                    .padding(start = 12.dp, end = 12.dp, top = 2.dp),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.subtitle1
            )
        }
    }
}
