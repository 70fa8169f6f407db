/*
 * Draws an animated, tinted glitter frame around a card. A remembered painter stretches the outer
 * 5% of a shine bitmap into four border strips, then draws every glitter layer along each edge
 * with that edge's bitmap. A LaunchedEffect runs one coroutine per layer that loops an 8-second
 * grow-and-fade cycle, writing scale and alpha into the layer and picking a new offset and growth
 * between cycles. The painter reads those layer values when it draws, and the same Layer list
 * feeds all four edges, so each layer shows on every edge at once.
 */
package com.obledex.app.game.gamecardv2.ui.results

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
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
internal fun CardGlitter(color: Color, modifier: Modifier) {
    val density = LocalDensity.current
    // Thickness of each glitter strip in pixels, for example 56dp at density 2.75 gives 154px.
    val imageSize = with(density) { 56f.dp.toPx() }
    val context = LocalContext.current
    val resources = context.resources
    // Bitmaps are remembered without keys, so they are loaded once while this composable stays in
    // the composition.
    val imageBackground = remember { ImageBitmap.imageResource(resources, R.drawable.results_border_shine_android) }
    val imageStart = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_left) }
    val imageTop = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_top) }
    val imageEnd = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_right) }
    val imageBottom = remember { ImageBitmap.imageResource(resources, R.drawable.results_card_glitter2_bottom) }
    // A new tint is built only when color changes, and because the painter is keyed on it, that
    // also rebuilds the painter.
    val colorFilter = remember(color) { ColorFilter.tint(color) }

    // The list is created once and has no keys, so LaunchedEffect(layers) starts only once per
    // composition lifetime.
    val layers = remember {
        listOf(
            Layer(lerp(1f, 1.25f, Random.nextFloat())),
            Layer(lerp(1f, 1.25f, Random.nextFloat()), offset = -0.2f),
            Layer(lerp(1f, 1.25f, Random.nextFloat()), offset = 0.16342f),
            Layer(lerp(1f, 1.25f, Random.nextFloat()), offset = -0.09864f),
        )
    }

    // Leaving the composition cancels this effect and every child launch, which ends each while
    // loop and any running animateTo.
    LaunchedEffect(layers) {
        layers.forEachIndexed { index, layer ->
            launch {
                // Starts are staggered by index: 0, 2, 4 and 6 seconds, so the four layers begin a
                // quarter of the 8-second cycle apart.
                delay(index * 2000L)
                layer.scaleState.value = 1f
                layer.alphaState.value = 1f
                // Each layer coroutine owns its own Animatable, so the layers never share
                // progress.
                val progressAnimatable = Animatable(0f)
                while (currentCoroutineContext().isActive) {
                    // Each pass must restart from 0 because the previous animateTo left the value
                    // at 1.
                    progressAnimatable.snapTo(0f)
                    progressAnimatable.animateTo(
                        1f,
                        animationSpec = tween(
                            durationMillis = 8000,
                            easing = LinearEasing
                        )
                    ) {
                        layer.scaleState.value = lerp(0.5f, 1f, value)
                        // AccelerateInterpolator(10) returns t^20, so the layer stays almost
                        // opaque for most of the cycle and fades late. At progress 0.9 the
                        // interpolated value is only about 0.12.
                        layer.alphaState.value = lerp(1f, 0f, interpolator.getInterpolation(value))
                    }
                    // The new offset and growth are chosen after progress reaches 1, the faded end
                    // of the alpha lerp, so the layer changes position while it cannot be seen.
                    layer.offset = lerp(-0.25f, 0.25f, Random.nextFloat())
                    layer.scaleVariation = lerp(1f, 1.25f, Random.nextFloat())
                }
            }
        }
    }

    val painter = remember(colorFilter) {
        object : Painter() {
            private val fraction = 0.05f
            /**
             * The middle span left after two 5% margins, which is 0.9.
             */
            private val inverseFraction = 1f - fraction * 2

            override val intrinsicSize: Size = Size.Unspecified

            /**
             * The border is drawn first and the edges are drawn on top in this order, so where
             * strips cross at the corners, later edges cover earlier ones.
             */
            override fun DrawScope.onDraw() {
                drawBackground()
                drawLayers(layers, imageStart, Gravity.LEFT, imageSize, colorFilter)
                drawLayers(layers, imageTop, Gravity.TOP, imageSize, colorFilter)
                drawLayers(layers, imageEnd, Gravity.RIGHT, imageSize, colorFilter)
                drawLayers(layers, imageBottom, Gravity.BOTTOM, imageSize, colorFilter)
            }

            /**
             * Only four strips are drawn, never the bitmap's centre. In a 400×600 box, the top and
             * bottom strips are 400×30, and the side strips are 20×540, placed at y=30, with the
             * right strip at x=380.
             */
            private fun DrawScope.drawBackground() {
                val top = (size.height * fraction).toInt()
                // Despite its name, this is the side-strip width: 5% of the box width.
                val bottom = (size.width * fraction).toInt()
                val centerVertical = (imageBackground.height * fraction).toInt()
                val srcImageVercial = (imageBackground.width * fraction).toInt()

                // top
                drawImage(
                    imageBackground,
                    srcOffset = IntOffset.Zero,
                    srcSize = IntSize(imageBackground.width, centerVertical),
                    dstOffset = IntOffset.Zero,
                    dstSize = IntSize(size.width.toInt(), top),
                    colorFilter = colorFilter,
                )

                // left
                drawImage(
                    imageBackground,
                    srcOffset = IntOffset(0, centerVertical),
                    srcSize = IntSize(
                        srcImageVercial,
                        (imageBackground.height * inverseFraction).toInt()
                    ),
                    dstOffset = IntOffset(0, top),
                    dstSize = IntSize(bottom, (size.height * inverseFraction).toInt()),
                    colorFilter = colorFilter,
                )

                // right
                drawImage(
                    imageBackground,
                    srcOffset = IntOffset(
                        imageBackground.width - srcImageVercial,
                        centerVertical
                    ),
                    srcSize = IntSize(
                        srcImageVercial,
                        (imageBackground.height * inverseFraction).toInt()
                    ),
                    dstOffset = IntOffset(
                        (size.width - size.width * fraction).toInt(),
                        top
                    ),
                    dstSize = IntSize(bottom, (size.height * inverseFraction).toInt()),
                    colorFilter = colorFilter,
                )
                // bottom
                drawImage(
                    imageBackground,
                    srcOffset = IntOffset(
                        0,
                        (imageBackground.height - imageBackground.height * fraction).toInt()
                    ),
                    srcSize = IntSize(imageBackground.width, centerVertical),
                    dstOffset = IntOffset(0, (size.height - size.height * fraction).toInt()),
                    dstSize = IntSize(size.width.toInt(), top),
                    colorFilter = colorFilter,
                )
            }
        }
    }
    // With Size.Unspecified and sizeToIntrinsics = false, the painter fills whatever bounds the
    // modifier gives the Box.
    Box(
        modifier
            .paint(painter, sizeToIntrinsics = false)
    )
}

/**
 * Draws every layer's copy of one edge bitmap inside a strip imageSize thick along that edge. Each
 * layer gets its own translate and scale inside a save/restore pair.
 */
private fun DrawScope.drawLayers(
    layers: List<Layer>,
    bitmap: ImageBitmap,
    gravity: Int,
    imageSize: Float,
    colorFilter: ColorFilter,
) {
    val dstOffset = when (gravity) {
        Gravity.LEFT -> IntOffset.Zero
        Gravity.TOP -> IntOffset.Zero
        Gravity.RIGHT -> IntOffset((size.width - imageSize).toInt(), 0)
        Gravity.BOTTOM -> IntOffset(0, (size.height - imageSize).toInt())
        else -> IntOffset.Zero
    }

    // If gravity matches none of the four values, the destination has zero size, so nothing
    // visible is drawn.
    val dstSize: IntSize = when (gravity) {
        Gravity.LEFT, Gravity.RIGHT -> IntSize(imageSize.toInt(), size.height.toInt())
        Gravity.TOP, Gravity.BOTTOM -> IntSize(size.width.toInt(), imageSize.toInt())
        else -> IntSize.Zero
    }

    layers.forEach { layer ->
        val scale = lerp(1f, layer.scaleVariation, layer.scale)
        // Captured before the transforms so it can be written back in finally, so the next layer
        // and the next edge start from the same draw size.
        val drawSize = this.drawContext.size
        this.drawContext.canvas.save()
        try {
            // A small layer is shifted outwards and moves onto its edge as it grows
            when (gravity) {
                Gravity.LEFT -> {
                    // The pivot and shift are set one image width outside the left edge. At scale
                    // 0.5 the layer is shifted 0.5·imageSize outwards. The offset moves it along
                    // the edge, for example 0.16342 × 112px ≈ 18px.
                    val x = -imageSize
                    this.drawContext.transform.translate(
                        x * (1 - layer.scale),
                        imageSize * layer.offset
                    )
                    // Scaling about a point outside the edge, at mid-height, makes growth spread
                    // evenly along the edge and push inward.
                    this.drawContext.transform.scale(scale, scale, Offset(x, size.height * 0.5f))
                }

                Gravity.TOP -> {
                    val x = -imageSize
                    this.drawContext.transform.translate(
                        imageSize * layer.offset,
                        x * (1 - layer.scale)
                    )
                    this.drawContext.transform.scale(scale, scale, Offset(size.width * 0.5f, x))
                }

                // Here imageSize·(1 − scale) is positive, so a small layer is pushed past the
                // right edge and reaches it at scale 1.
                Gravity.RIGHT -> {
                    this.drawContext.transform.translate(
                        imageSize - imageSize * layer.scale,
                        imageSize * layer.offset
                    )
                    this.drawContext.transform.scale(
                        scale,
                        scale,
                        Offset(size.width + imageSize, size.height * 0.5f)
                    )
                }

                Gravity.BOTTOM -> {
                    this.drawContext.transform.translate(
                        imageSize * layer.offset,
                        imageSize - imageSize * layer.scale
                    )
                    this.drawContext.transform.scale(
                        scale,
                        scale,
                        Offset(size.width * 0.5f, size.height + imageSize)
                    )
                }
            }
            // The transforms are applied above, so dstOffset and dstSize give the unscaled strip
            // position.
            drawImage(
                bitmap,
                dstOffset = dstOffset,
                dstSize = dstSize,
                alpha = layer.alpha,
                colorFilter = colorFilter
            )
        } finally {
            // The restore runs in finally, so an exception during one layer cannot leave its
            // transform on the canvas for the next layer.
            this.drawContext.canvas.restore()
            this.drawContext.size = drawSize
        }
    }
}

/** Edge of the card a glitter layer is drawn on. */
private object Gravity {
    /**
     * drawLayers compares gravity against these Int values, and any other value falls to its else
     * branches.
     */
    const val LEFT = 0
    const val TOP = 1
    const val RIGHT = 2
    const val BOTTOM = 3
}

/**
 * This is a top-level value that every layer's animation callback uses; it maps progress t to
 * t^20.
 */
val interpolator = AccelerateInterpolator(10f)
