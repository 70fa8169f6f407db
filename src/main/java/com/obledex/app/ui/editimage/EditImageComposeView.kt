/*
 * Shows a picture that the user can pinch-zoom and drag under a fixed crop window, which is a
 * circle or a rounded square. The OK button turns the on-screen transform into a crop rectangle in
 * bitmap pixels. EditImage resolves its EditImageViewModel and collects its state to get the
 * drawable, the busy flag and the actor. It keeps scale and offset in local state that gestures
 * update. The overlay, the square spacer and the crop math all derive the window from the box
 * width and the shared padding, so they stay aligned.
 */
package com.obledex.app.ui.editimage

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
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

@Composable
fun EditImage() {
    // Resolve the view model from the composition or the current navigation screen
    val parameters = emptyArray<Any>()
    // Koin's global container supplies the navigator, which is needed only when no view model is
    // provided through the composition.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // If the current screen's view model is neither an EditImageViewModel nor a
    // NavigationViewModel, the cast throws ClassCastException. If there is no view model at all,
    // requireNotNull throws with the screen name.
    val viewModel = remember(parameters) {
        val screenViewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (EditImageViewModel::class.isInstance(screenViewModel)) {
            screenViewModel as EditImageViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(EditImageViewModel::class, *parameters)
        }
    }
    // Reading the collected value here makes the composable recompose on every state emission,
    // which refreshes the painter, the busy flag and the OK lambda.
    val state = viewModel.state.collectAsState().value
    // The method reference is remembered so that it stays the same object across recompositions,
    // because it is also a key of the OK handler's remember.
    val actionHandler = remember(viewModel) { viewModel::handleEvent }
    val localDensity = LocalDensity.current

    // Scale and offset live in the composition rather than the view model, so they reset whenever
    // this composable leaves and re-enters composition.
    val scale = remember { mutableStateOf(1f) }
    val rotation = remember { mutableStateOf(0f) }
    val offset = remember { mutableStateOf(Offset.Zero) }

    // Pinch zoom multiplies the running scale and pans add up in pixels. These two values are what
    // the OK handler converts back to bitmap coordinates.
    val state1 = rememberTransformableState { zoomChange, panChange, rotationChange ->
        scale.value *= zoomChange
        offset.value += panChange
    }

    BoxWithConstraints() {
        // The overlay lambda is keyed on the view model because its shape depends on
        // viewModel.args.type.
        val drawWithCacheBlock = remember(viewModel) {
            var block: CacheDrawScope.() -> DrawResult = {
                onDrawWithContent {
                    // The image is drawn first so that the dimming and the outline land on top of
                    // it.
                    drawContent()
                    // With a 1080 px wide box and 28 dp of padding at density 3 (84 px), the
                    // half-side is (1080 − 168) × 0.5 = 456 px. The window is therefore 912 px
                    // square, centred on the box.
                    val side = (size.width - (padding * 2).toPx()) * 0.5f
                    val rect = Rect(
                        center.x - side,
                        center.y - side,
                        center.x + side,
                        center.y + side,
                    )
                    val ovalPath = Path()
                    val group = viewModel.args.type == RemoteImageApi.CreateImage.Type.Group
                    if (group) {
                        val radius = 18.dp.toPx()
                        ovalPath.addRoundRect(
                            RoundRect(
                                rect,
                                radius,
                                radius,
                            )
                        )
                    } else {
                        ovalPath.addOval(rect)
                    }
                    // The Difference clip restricts the fill to everything outside the window, so
                    // only the area that will be cropped away is covered.
                    clipPath(ovalPath, ClipOp.Difference) {
                        // draw rectangle over entire bounds of canvas
                        drawRect(Color(0x7A000000))
                    }
                    drawPath(ovalPath, Color.White, style = Stroke(width = 2.dp.toPx()))
                }
            }
            block
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache(drawWithCacheBlock),
            contentAlignment = Alignment.TopStart
        ) {
            // ContentScale.Fit with centred layout is what the OK handler assumes when it maps
            // screen pixels to bitmap pixels.
            Image(
                painter = rememberDrawablePainter(state.bitmapDrawable),
                contentDescription = "Photo",
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        scaleX = scale.value,
                        scaleY = scale.value,
                        translationX = offset.value.x,
                        translationY = offset.value.y,
                        rotationZ = rotation.value,
                    )
                    .transformable(state = state1),
                contentScale = ContentScale.Fit,
            )
        }

        // For avatars, a decoration image is laid over the window and enlarged 1.5 times, so the
        // user sees it around the crop. Nothing is shown when no decoration URL resolves.
        if (viewModel.args.type == RemoteImageApi.CreateImage.Type.Avatar) {
            val avatarUrl = DecorationAssetUrls
                .avatarDecorationUrl(state.actor?.avatarDecorationAsset)
            if (avatarUrl != null) {
                EloImage(
                    avatarUrl,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(padding)
                        .aspectRatio(1f)
                        .scale(1.5f),
                )
            }
        }

        // The equal-weight gaps above and below the square spacer keep that square vertically
        // centred, matching the overlay. The buttons then fill the lower band.
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.weight(1f))

            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = padding, vertical = 0.dp)
                    .aspectRatio(1f)
            )

            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    space = 60.dp,
                    alignment = Alignment.CenterHorizontally,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val cancel = remember(viewModel) { { viewModel.onCancelClicked() } }
                EloIconButton(
                    background = Color.White,
                    onClick = cancel,
                    content = `ComposableSingletons$EditImageComposeViewKt`.`lambda$-1474299470`,
                )

                // The handler is rebuilt when state changes so that it captures the current
                // bitmap. Scale and offset are read from their state holders at click time.
                val onOkClick = remember<() -> Unit>(
                    state,
                    this@BoxWithConstraints,
                    localDensity,
                    viewModel,
                    actionHandler,
                ) {
                    {
                        // When there is no drawable or bitmap, the click does nothing.
                        state.bitmapDrawable?.bitmap?.also { bitmap ->
                            val currentScale = scale.value
                            val currentOffset = offset.value
                            val rect = RectF()

                            val constraints = this@BoxWithConstraints.constraints
                            val constraintsSize = Size(
                                constraints.maxWidth.toFloat(),
                                constraints.maxHeight.toFloat(),
                            )
                            val bitmapSize = Size(
                                bitmap.width.toFloat(),
                                bitmap.height.toFloat(),
                            )
                            // Fit picks the smaller of the width and height ratios and applies it
                            // to both axes. For example, a 2000×1000 bitmap in a 1080×1920 box
                            // gets min(0.54, 1.92) = 0.54.
                            val iscale = ContentScale.Fit.computeScaleFactor(
                                bitmapSize,
                                constraintsSize,
                            )
                            // The screen offset is divided by the fit factor and the user zoom to
                            // move it into bitmap pixels, then subtracted from the bitmap centre.
                            // With an offset x of 108 px at zoom 2 and a fit factor of 0.54, cx =
                            // 1000 − 108 / 0.54 / 2 = 900.
                            val cx =
                                bitmap.width * 0.5f - currentOffset.x / iscale.scaleX / currentScale
                            val cy =
                                bitmap.height * 0.5f - currentOffset.y / iscale.scaleY / currentScale
                            // This uses the same half-side as the overlay, converted to bitmap
                            // pixels. In the example, 456 / 0.54 / 1 ≈ 844.4, which gives a
                            // horizontal span of 155.6 to 1844.4. The vertical span can extend
                            // past the bitmap edges.
                            val side = (constraints.maxWidth - with(localDensity) {
                                padding.toPx()
                            } * 2) * 0.5f / iscale.scaleX / currentScale

                            rect.left = cx - side
                            rect.top = cy - side
                            rect.right = cx + side
                            rect.bottom = cy + side

                            viewModel.logger.debug {
                                "" +
                                        "b=${bitmap.width}x${bitmap.height}; " +
                                        "iscale=${iscale}; " +
                                        "offset=${currentOffset} ; " +
                                        "scale=${currentScale}; " +
                                        "r=${rect.left},${rect.top},${rect.right},${rect.bottom}"
                            }
                            // The rectangle is in bitmap pixel coordinates, and the view model
                            // receives it through the same handleEvent path as other actions.
                            actionHandler(EditImageAction.OkClicked(rect))
                        }
                    }
                }

                // The button stays disabled while the view model reports busy, which stops a
                // second confirmation during processing.
                EloIconButton(
                    background = Color.White,
                    onClick = onOkClick,
                    enabled = !state.isBusy,
                    content = `ComposableSingletons$EditImageComposeViewKt`.`lambda$-767486117`,
                )
            }
        }
    }
}

/**
 * This single inset sizes the overlay window, the layout spacer, the avatar decoration and the
 * crop math. Changing it keeps all four consistent.
 */
private val padding = 28.dp
