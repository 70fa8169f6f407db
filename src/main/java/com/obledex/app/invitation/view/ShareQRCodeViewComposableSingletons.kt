/*
 * Builds a composable screen that shows a headline, a QR code for an invitation link and an
 * optional explanatory subline. It resolves the screen's NavigationViewModel, either from
 * LocalViewModel or from the navigator's current screen, and reads its destination arguments as an
 * InvitationLink. The link URL is encoded into a bitmap on a background dispatcher through
 * produceState, so the layout first renders with a null image and recomposes once the bitmap
 * arrives. The subline depends on whether the link carries a group key or a game id.
 */
package com.obledex.app.invitation.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.legacy.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

@Suppress("MemberVisibilityCanPrivate")
internal object `ComposableSingletons$ShareQRCodeViewKt` {

    //region view
    internal val `lambda-1` = composableLambdaInstance(
        key = 1466431655,
        tracked = false,
        block = @Composable{

            // Empty, so it adds no extra arguments when spread into getViewModel.
            val parameters = arrayOf<Any?>()
            // Resolved from the global Koin container; Koin throws if no EloNavigation definition
            // is registered.
            val navigation: EloNavigation = GlobalContext.get().get()
            val currentViewModel = LocalViewModel.current

            // Uses the provided view model, falling back to the one of the current back stack entry
            val screenViewModel = remember(parameters) {
                val viewModel = currentViewModel
                    ?: navigation.navigatorController.state.value.currentScreen?.viewModel
                // Throws IllegalArgumentException naming the current screen when neither source
                // supplies a view model.
                requireNotNull(viewModel) {
                    "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
                }
                if (NavigationViewModel::class.isInstance(viewModel)) {
                    viewModel as NavigationViewModel
                } else {
                    (viewModel as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
                }
            }
            // A safe cast: if the destination arguments are not an InvitationLink, link is null,
            // and then no QR code, spinner or subline is shown.
            val link = screenViewModel.destination.args as? InvitationLink
            val density = LocalDensity.current

            // Keyed on the URL, so the producer restarts and the image is regenerated whenever the
            // link URL changes; until then the value stays null.
            val imageBitmapState = produceState<ImageBitmap?>(initialValue = null, link?.url) {
                // Converts 5dp to whole pixels for the QR margin, e.g. at density 2.0 this gives
                // 10 px.
                val margin = with(density) { 5.dp.roundToPx() }

                value = link?.url?.let {
                    // Runs the encoding off the main thread so building the bitmap does not block
                    // composition.
                    withContext(Dispatchers.Default) {
                        // createQRCode may return null; only a non-null result is converted to a
                        // Compose ImageBitmap.
                        createQRCode(it, margin)?.asImageBitmap()
                    }
                }
            }

            val imageBitmap = imageBitmapState.value

            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp, vertical = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val headlineMessage = stringResource(id = R.string.share_qrcode_headline)

                Text(
                    text = headlineMessage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.subtitle1,
                    textAlign = TextAlign.Center
                )

                // Square area whose width is 60% of the column's width, with aspectRatio 1 making
                // the height match, so the image has a fixed slot while loading.
                Box(
                    modifier = Modifier
                        .padding(top = 45.dp)
                        .fillMaxWidth(0.6f)
                        .aspectRatio(ratio = 1f),
                    contentAlignment = Alignment.Center
                ) {
                    // Null means still loading; with no link URL the area is left empty, but if
                    // createQRCode returns null the spinner then remains indefinitely.
                    if (imageBitmap == null && link?.url != null) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(24.dp),
                            color = EloTheme.colors.contentColor,
                            strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
                        )
                    } else if (imageBitmap != null) {
                        // Fills the square box, so the QR bitmap is scaled to the box size rather
                        // than drawn at its own pixel size.
                        Image(
                            bitmap = imageBitmap,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                        )
                    }
                }

                // groupKey is checked first, so a link with both a groupKey and a gameId shows the
                // group text; a link with neither shows no subline.
                val subline = when {
                    link != null && link.groupKey != null -> when {
                        else -> stringResource(id = R.string.share_qrcode_subline_group)
                    }
                    link != null && link.gameId != null -> when {
                        else -> stringResource(id = R.string.share_qrcode_subline_game)
                    }
                    else -> null
                }

                // Only rendered when a subline was chosen, so no empty text or top padding is
                // added otherwise.
                if (subline != null) {
                    Text(
                        text = subline,
                        modifier = Modifier
                            .padding(top = 45.dp),
                        color = EloTheme.colors.contentColor,
                        style = EloTheme.typography.body2,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    )
    //endregion view
}
