/*
 * Draws an animated glitter border around a results card, tinted with the given color. A static
 * shine frame is cut from the outer strips of one bitmap, and four edge bitmaps are drawn on top
 * of it once for each of four layers. Each layer gets its own translation, scale and alpha. A
 * LaunchedEffect starts one endless coroutine per layer, staggered in time, and writes each
 * cycle's progress into that layer. The local GlitterPainter reads the same layer objects when it
 * draws and is recreated whenever the tint changes.
 */
package com.obledex.app.game.gamecard.view.results

import android.view.animation.AccelerateInterpolator
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obledex.app.core.utils.lerp
import com.obledex.app.game.R
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Android's AccelerateInterpolator returns t raised to twice the factor, here t^20, so the result
 * is about 1e-6 at t=0.5 and about 0.12 at t=0.9.
 */
private val interpolator = AccelerateInterpolator(10F)

@Composable
fun CardGlitter( color: Color, modifier: Modifier ) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val resources = context.resources
    val imageSize = with (density) { 56.dp.toPx() }
    val imageBorderShine = remember { ImageBitmap.imageResource(resources, R.drawable.results_border_shine_android) }
    val imageLeft = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_left) }
    val imageTop = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_top) }
    val imageRight = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_right) }
    val imageBottom = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_bottom) }
    val colorFilter = remember(color) { ColorFilter.tint(color) }
    // Each layer's first argument is lerp(1, 1.25) at a random fraction. Because the list is
    // remembered, the LaunchedEffect keyed on it starts only once while this composable stays
    // composed.
    val layers = remember { listOf(
        Layer(lerp(1F, 1.25F, Random.nextFloat())),
        Layer(lerp(1F, 1.25F, Random.nextFloat()), -0.2F),
        Layer(lerp(1F, 1.25F, Random.nextFloat()), 0.16342F),
        Layer(lerp(1F, 1.25F, Random.nextFloat()), -0.09864F),
    ) }

    // Leaving the composition cancels this effect, which ends every loop started below.
    LaunchedEffect(layers) {
        for (i in layers.indices) {
            launch {
                // Starts are 0, 2, 4 and 6 seconds. With an 8-second cycle, each layer runs a
                // quarter cycle behind the one before it.
                delay(i * 2000L)
                val layer = layers[i]
                layer.scaleState.value = 1F
                layer.alphaState.value = 1F
                val animation = Animatable(0F)
                animation.snapTo(0F)
                // Runs until the effect's scope is cancelled, since nothing breaks out of it.
                while (true) {
                    // The value rises from 0 to 1 linearly over 8 seconds, and the block runs on
                    // each animation frame. Scale gets lerp(0.5, 1, value). Alpha gets lerp(1, 0)
                    // of the t^20 curve, so the layer stays nearly opaque until late in the cycle.
                    animation.animateTo(1F, tween(8000, easing = LinearEasing)) {
                        layer.scaleState.value = lerp(0.5F, 1F, value)
                        layer.alphaState.value = lerp(1F, 0F, interpolator.getInterpolation(value))
                    }
                    // Between cycles, new random inputs to lerp are drawn for the offset (-0.25 to
                    // 0.25) and the scale variation (1 to 1.25), so each burst lands somewhere
                    // different. The value is then snapped back to 0.
                    layer.offset = lerp(-0.25F, 0.25F, Random.nextFloat())
                    layer.scaleVariation = lerp(1F, 1.25F, Random.nextFloat())
                    animation.snapTo(0F)
                }
            }
        }
    }

    // This local class captures the remembered bitmaps, imageSize, layers and colorFilter, which
    // is why the painter is remembered with colorFilter as its key.
    class GlitterPainter : Painter() {
        override val intrinsicSize = Size.Unspecified
        /**
         * The border strips are 5% of each dimension, and inverseFraction (0.9) is the span
         * between them. For a box 400 px tall, that gives 20 px strips and a 360 px middle.
         */
        private val fraction = 0.05F
        private val inverseFraction = 1F - 2 * fraction

        /**
         * The background is drawn first so the glitter layers paint over it. The edges are then
         * drawn left, top, right, bottom.
         */
        override fun DrawScope.onDraw() {
            drawBackground(this)
            drawLayers(this, layers, imageLeft, 0, imageSize, colorFilter)
            drawLayers(this, layers, imageTop, 1, imageSize, colorFilter)
            drawLayers(this, layers, imageRight, 2, imageSize, colorFilter)
            drawLayers(this, layers, imageBottom, 3, imageSize, colorFilter)
        }

        /**
         * Copies only the bitmap's outer 5% bands and stretches them over the matching bands of
         * the box, leaving the center empty. The top and bottom bands span the full width; the
         * left and right bands cover only the middle 90% of the height, so the corners are not
         * drawn twice.
         */
        private fun drawBackground(drawScope: DrawScope) {
            val dstHeight = (drawScope.size.height * fraction).toInt()
            val dstWidth = (drawScope.size.width * fraction).toInt()
            val srcHeight = (imageBorderShine.height * fraction).toInt()
            val srcWidth = (imageBorderShine.width * fraction).toInt()

            // draw border shine top
            drawScope.drawImage(imageBorderShine,
                IntOffset.Zero,
                IntSize(imageBorderShine.width, srcHeight),
                IntOffset.Zero,
                IntSize(drawScope.size.width.toInt(), dstHeight),
                colorFilter = colorFilter,
            )

            // draw border shine left
            drawScope.drawImage(imageBorderShine,
                IntOffset(0, srcHeight),
                IntSize(srcWidth, (imageBorderShine.height * inverseFraction).toInt()),
                IntOffset(0, dstHeight),
                IntSize(dstWidth, (drawScope.size.height * inverseFraction).toInt()),
                colorFilter = colorFilter,
            )

            // draw border shine right
            drawScope.drawImage(imageBorderShine,
                IntOffset(imageBorderShine.width - srcWidth, srcHeight),
                IntSize(srcWidth, (imageBorderShine.height * inverseFraction).toInt()),
                IntOffset((drawScope.size.width - drawScope.size.width * fraction).toInt(), dstHeight),
                IntSize(dstWidth, (drawScope.size.height * inverseFraction).toInt()),
                colorFilter = colorFilter,
            )

            // draw border shine bottom
            drawScope.drawImage(imageBorderShine,
                IntOffset(0, (imageBorderShine.height - imageBorderShine.height * fraction).toInt()),
                IntSize(imageBorderShine.width, srcHeight),
                IntOffset(0, (drawScope.size.height - drawScope.size.height * fraction).toInt()),
                IntSize(drawScope.size.width.toInt(), dstHeight),
                colorFilter = colorFilter,
            )
        }
    }

    val painter = remember(colorFilter) { GlitterPainter() }

    // sizeToIntrinsics is false because the painter's intrinsic size is unspecified, so the
    // painter fills the bounds the Box receives.
    Box(
        modifier = modifier
            .paint(painter, sizeToIntrinsics = false)
    )
}

// gravity: 0 = left, 1 = top, 2 = right, 3 = bottom
private fun drawLayers(drawScope: DrawScope,
                       layers: List<Layer>,
                       bitmap: ImageBitmap,
                       gravity: Int,
                       imageSize: Float,
                       colorFilter: ColorFilter
) {
    // Right and bottom bands are pinned to the far edge; left and top start at the origin. For a
    // box 300 px wide with imageSize 168, the right band starts at x=132.
    val dstOffset = when (gravity) {
        2 -> IntOffset((drawScope.size.width - imageSize).toInt(), 0)
        3 -> IntOffset(0, (drawScope.size.height - imageSize).toInt())
        else -> IntOffset.Zero
    }
    // Each band is imageSize thick and runs the full length of its edge.
    val dstSize = when (gravity) {
        0 -> IntSize(imageSize.toInt(), drawScope.size.height.toInt())
        1 -> IntSize(drawScope.size.width.toInt(), imageSize.toInt())
        2 -> IntSize(imageSize.toInt(), drawScope.size.height.toInt())
        3 -> IntSize(drawScope.size.width.toInt(), imageSize.toInt())
        else -> IntSize.Zero
    }

    layers.forEach { layer ->
        val scale = lerp(1F, layer.scaleVariation, layer.scale)
        // The current size is captured and written back after restore, so every layer starts from
        // the same draw size.
        val transformedSize = drawScope.drawContext.size
        drawScope.drawContext.canvas.save()

        drawScope.drawContext.transform.apply {
            when (gravity) {
                0 -> {
                    // At scale 0.5 the image is shifted half of imageSize outward past the edge,
                    // and it slides back as scale reaches 1. An offset of ±0.25 moves it a quarter
                    // of imageSize along the edge. The scale pivot lies imageSize outside the left
                    // edge at mid-height, so growth reaches inward from beyond the border.
                    translate(-imageSize * (1F - layer.scale), imageSize * layer.offset)
                    scale(scale, scale, Offset(-imageSize, size.height * 0.5F))
                }
                1 -> {
                    translate(imageSize * layer.offset, -imageSize * (1F - layer.scale))
                    scale(scale, scale, Offset(size.width * 0.5F, -imageSize))
                }
                2 -> {
                    // Mirrors the left case: a positive shift moves the image outward to the
                    // right, and the pivot lies imageSize beyond the right edge.
                    translate(imageSize - imageSize * layer.scale, imageSize * layer.offset)
                    scale(scale, scale, Offset(size.width + imageSize, size.height * 0.5F))
                }
                3 -> {
                    translate(imageSize * layer.offset, imageSize - imageSize * layer.scale)
                    scale(scale, scale, Offset(size.width * 0.5F, size.height + imageSize))
                }
            }
        }
        drawScope.drawImage(bitmap,
            dstOffset = dstOffset,
            dstSize = dstSize,
            alpha = layer.alpha,
            colorFilter = colorFilter,
        )

        // Restoring the canvas drops this layer's transform before the next layer is drawn.
        drawScope.drawContext.canvas.restore()
        drawScope.drawContext.size = transformedSize
    }
}
