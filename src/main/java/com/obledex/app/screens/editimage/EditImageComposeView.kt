/*
 * Shows a photo the user can pinch-zoom and drag beneath a fixed square crop window, then turns
 * that window into a rectangle in bitmap pixels and sends it to the view model. The view model
 * comes from the composition local or from the current navigation screen, and its state flow
 * supplies the drawable, the actor and the busy flag. Gesture scale and offset live in local
 * Compose state, which both the image's graphics layer and the OK handler read, so the crop math
 * matches what is drawn. Three layers stack in the constraints box: the image with its dimming
 * overlay, an optional avatar decoration, and a column that places the buttons below the window.
 */
package com.obledex.app.screens.editimage

import android.graphics.RectF
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.session.api.RemoteImageApi
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import org.koin.core.context.GlobalContext

/**
 * Inset between the box edges and the crop window, used by the overlay, the decoration and the
 * layout spacer. The OK handler repeats it as a 28.dp literal, so both must stay equal or the sent
 * rectangle will not match the drawn window.
 */
private val padding = 28.dp

@Composable
fun EditImage() {
    // Passed spread into getViewModel, so the child view model is requested with no extra
    // arguments.
    val parameters = emptyArray<Any>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    val viewModel = remember(parameters) {
        // The composition-local view model wins, and the current screen's view model is the
        // fallback. If both are null, requireNotNull throws an IllegalArgumentException naming the
        // screen.
        val screenViewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen view model that is itself the editor is used directly. Any other kind is cast
        // to NavigationViewModel, which fails with ClassCastException if it is not one.
        if (EditImageViewModel::class.isInstance(screenViewModel)) {
            screenViewModel as EditImageViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(EditImageViewModel::class, *parameters)
        }
    }

    // collectAsState recomposes this screen on every new editor state.
    val editState = viewModel.state.collectAsState().value
    val onEvent = viewModel::handleEvent

    val density = LocalDensity.current

    // Rotation stays at 0 because the gesture callback ignores its rotation argument. The OK
    // handler does not use it either.
    var scale by remember { mutableStateOf(1F) }
    var rotation by remember { mutableStateOf(0F) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    // Each zoom multiplies the scale and each pan adds to the offset, with no limits on either.
    val state = rememberTransformableState { zoomChange, offsetChange, _ ->
        scale *= zoomChange
        offset += offsetChange
    }

    BoxWithConstraints {
        Box(
            Modifier.fillMaxSize().drawWithCache {
                onDrawWithContent {
                    drawContent()
                    // Half the side of the square window. For example, a 1080 px wide box at
                    // density 3 gives 84 px of padding, so (1080 − 168) × 0.5 = 456, and the
                    // window is 912 px square around the box center.
                    val insideSizePx = (size.width - (padding * 2).toPx()) * 0.5f
                    val clipRect = Rect(
                        left = center.x - insideSizePx,
                        top = center.y - insideSizePx,
                        right = center.x + insideSizePx,
                        bottom = center.y + insideSizePx,
                    )
                    val clipPath = Path().apply {
                        if (viewModel.args.type == RemoteImageApi.CreateImage.Type.Group) {
                            val radius = 18.dp.toPx()
                            addRoundRect(RoundRect(clipRect, radius, radius))
                        } else {
                            addOval(clipRect)
                        }
                    }
                    // Difference clipping paints the translucent black only outside the window,
                    // leaving the photo inside undimmed. The white 2 dp outline is drawn on top of
                    // it.
                    clipPath(clipPath, clipOp = ClipOp.Difference) {
                        this.drawRect(Color(0x7A000000))
                    }
                    drawPath(
                        clipPath,
                        Color.White,
                        style = Stroke(2.dp.toPx()),
                    )
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // The Fit-scaled image is centered in the box, and the graphics layer scales it about
            // its center, then shifts it by the offset. The crop math in the OK handler relies on
            // this geometry.
            Image(
                painter = rememberDrawablePainter(editState.bitmapDrawable),
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        scaleX = scale,
                        scaleY = scale,
                        translationX = offset.x,
                        translationY = offset.y,
                        rotationZ = rotation,
                    )
                    .transformable(state = state),
                contentDescription = "Photo",
                contentScale = ContentScale.Fit
            )
        }

        // The decoration is only for avatars and appears only when a URL is resolved from the
        // actor's asset. It shares the window's padding and square ratio, then is enlarged 1.5
        // times around it.
        if (viewModel.args.type == RemoteImageApi.CreateImage.Type.Avatar) {
            val avatarDecorationUrl = DecorationAssetUrls.avatarDecorationUrl(
                editState.actor?.avatarDecorationAsset
            )
            if (avatarDecorationUrl != null) {
                EloImage(
                    avatarDecorationUrl,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(padding)
                        .aspectRatio(1f)
                        .scale(1.5f)
                )
            }
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Equal weights above and below the square spacer center it vertically, so it lines up
            // with the overlay window, and the button row fills the lower band.
            Spacer(Modifier.weight(1F))
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding)
                    .aspectRatio(1f)
            )
            Row(
                modifier = Modifier.weight(1F).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(60.dp, alignment = Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel calls the view model directly instead of going through handleEvent.
                EloIconButton(
                    background = Color.White,
                    onClick = { viewModel.onCancelClicked() }
                ) {
                    Text("отмена")
                }
                // Fit scale maps bitmap pixels to box pixels, and the user's zoom is applied on
                // top, so dividing screen lengths by both gives bitmap lengths. For example, a
                // 2000×1500 bitmap in a 1080×1920 box gives a Fit scale of 0.54. With zoom 1, zero
                // offset and 84 px padding, the half-side is 456/0.54 ≈ 844.4 and the center is
                // (1000, 750), so the rectangle is 155.6, −94.4, 1844.4, 1594.4. It is not clamped
                // to the bitmap. The button is disabled while the state is busy.
                EloIconButton(
                    background = Color.White,
                    onClick = {
                        val bitmap = editState.bitmapDrawable?.bitmap ?: run {
                            // With no bitmap loaded the click does nothing, and no event is sent.
                            return@EloIconButton
                        }
                        val scale2 = scale
                        val offset2 = offset
                        val iscale = ContentScale.Fit.computeScaleFactor(
                            Size(bitmap.width.toFloat(), bitmap.height.toFloat()),
                            Size(this@BoxWithConstraints.constraints.maxWidth.toFloat(), this@BoxWithConstraints.constraints.maxHeight.toFloat())
                        )
                        // map the crop center from the screen offset back to bitmap coordinates
                        val rx = bitmap.width * 0.5f - offset.x / iscale.scaleX / scale
                        val ry = bitmap.height * 0.5f - offset.y / iscale.scaleY / scale
                        val padPx = with(density) { 28.dp.toPx() }
                        val s = (this@BoxWithConstraints.constraints.maxWidth - (padPx * 2f)) * 0.5f  / iscale.scaleX / scale
                        val r = RectF(
                            rx - s,
                            ry - s,
                            rx + s,
                            ry + s
                        )
                        val left = r.left
                        val top = r.top
                        val right = r.right
                        val bottom = r.bottom
                        viewModel.logger.debug {
                            "b=${bitmap.width}x${bitmap.height}; iscale=${iscale}; offset=${offset2} ; scale=${scale2}; r=${left},${top},${right},${bottom}"
                        }
                        onEvent(EditImageAction.OkClicked(r))
                    },
                    enabled = !editState.isBusy
                ) {
                    Text("ок")
                }
            }
        }

    }
}
