/*
 * Builds full-screen popups: an outer box fills the screen and swallows clicks, while an inner
 * centered box is sized from the current window width class. FullscreenPopup puts a darkened
 * backdrop on that container and shows the caller's content on a dialog-styled surface.
 */
package com.obledex.app.compose.ui.popup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.darkenBackground
import com.obledex.app.compose.ui.dialog.EloDialogDefaults

//Container has no background and isn't very customizable.
//The inner box is sized by the window width class.
@Composable
fun FullscreenPopupContainer(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // Read from a composition local, so the inner size follows whatever size class is provided
    // above this call.
    val windowSizeClass = LocalWindowSizeClass.current

    Box(
        modifier = modifier
            .fillMaxSize()
            //Consumes clicks so that clicking the popup does not close it.
            .clickableNoIndication {

            },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = when (windowSizeClass.widthSizeClass) {
                // Fractions apply to the outer full-screen box: on a 1000dp-wide screen the inner
                // box is 600dp wide.
                WindowWidthSizeClass.Expanded -> Modifier
                    .fillMaxWidth(0.6f)
                    .fillMaxHeight(0.7f)

                // Any class other than Expanded or Medium falls to fixed padding instead of
                // fractions.
                WindowWidthSizeClass.Medium -> Modifier
                    .fillMaxWidth(0.75f)
                    .fillMaxHeight(0.85f)

                else -> Modifier
                    .padding(horizontal = 40.dp, vertical = 20.dp)
            },
            contentAlignment = Alignment.Center,
            content = content
        )
    }
}

@Composable
fun FullscreenPopup(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The darkening goes on the caller's modifier, so it lands on the full-screen outer box rather
    // than the surface.
    FullscreenPopupContainer(modifier = modifier.darkenBackground()) {
        EloSurface(
            modifier = Modifier.align(Alignment.Center),
            shape = EloDialogDefaults.shape,
            color = EloTheme.colors.baseColor,
            elevation = EloDialogDefaults.elevation
        ) {
            content()
        }
    }
}
