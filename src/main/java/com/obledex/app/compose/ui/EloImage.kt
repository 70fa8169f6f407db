package com.obledex.app.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest

/**
 * The app's single image primitive. Prefer this over a bare [AsyncImage] so images get one consistent
 * loading story (crossfade) and, via [placeholder], a loading indicator shown until pixels arrive.
 *
 * When no [placeholder] is supplied it is a zero-overhead pass-through to [AsyncImage]. When one is
 * supplied the image and the placeholder are stacked in a [Box]; without [crossfade] the placeholder is
 * dropped as soon as the image paints (instant swap), and with [crossfade] the placeholder fades out.
 *
 * Use the [data] overload for the common case (Coil builds the request for you), or pass a fully-built
 * [ImageRequest] [request] when you need transformations/memory keys — the [requestBuilder] variant
 * centralises that `remember { ImageRequest.Builder… }` boilerplate.
 */
@Composable
fun EloImage(
    data: Any?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Crop,
    alpha: Float = 1f,
    requestBuilder: (ImageRequest.Builder.() -> Unit)? = null,
    crossfade: Boolean = true,
    colorFilter: ColorFilter? = null,
    placeholder: (@Composable BoxScope.() -> Unit)? = null,
) {
    val context = LocalContext.current
    // Rebuild only when data or requestBuilder changes, so the request isn't reconstructed every recomposition.
    val request = remember(data, requestBuilder) {
        // requestBuilder runs after data(data), so the builder can override the data or add to the
        // request.
        ImageRequest.Builder(context).data(data).apply { requestBuilder?.invoke(this) }.build()
    }
    EloImage(
        request = request,
        modifier = modifier,
        contentDescription = contentDescription,
        alignment = alignment,
        contentScale = contentScale,
        alpha = alpha,
        colorFilter = colorFilter,
        crossfade = crossfade,
        placeholder = placeholder,
    )
}

/**
 * Renders [request] with [placeholder] shown while it loads. When [crossfade] is false (default) the
 * placeholder is removed the moment the image draws (instant swap). Normally reached via the [data]
 * overload; pass a prebuilt request when the caller needs Coil transformations or memory/disk keys.
 */
@Composable
fun EloImage(
    request: ImageRequest,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Crop,
    alpha: Float = 1f,
    colorFilter: ColorFilter? = null,
    crossfade: Boolean = false,
    placeholder: (@Composable BoxScope.() -> Unit)? = null,
) {
    if (placeholder == null) {
        // No placeholder supplied: keep the hot path a plain AsyncImage with no extra Box/state.
        AsyncImage(
            model = request,
            contentDescription = contentDescription,
            modifier = modifier,
            alignment = alignment,
            contentScale = contentScale,
            alpha = alpha,
            colorFilter = colorFilter,
        )
        return
    }

    // Starts as Empty so the placeholder shows on the first frame, before onState has reported
    // anything. It is not keyed on the request, so a new request keeps the last state until
    // onState fires again.
    val state = remember { mutableStateOf<AsyncImagePainter.State>(AsyncImagePainter.State.Empty) }
    Box(
        modifier = modifier,
        // Anchor the image and the placeholder to the top-left.
        contentAlignment = Alignment.TopStart,
    ) {
        // Composed before the placeholder so the placeholder draws on top. matchParentSize makes
        // the image fill the Box without driving its size.
        AsyncImage(
            model = request,
            contentDescription = contentDescription,
            onState = { state.value = it },
            modifier = Modifier.matchParentSize(),
            alignment = alignment,
            contentScale = contentScale,
            alpha = alpha,
            colorFilter = colorFilter,
        )
        // Any state other than Success keeps the placeholder, including Error, so a failed load
        // leaves it visible.
        if (crossfade) {
            // Fade the placeholder out once the image has loaded rather than swapping them.
            AnimatedVisibility(
                visible = state.value !is AsyncImagePainter.State.Success,
                enter = fadeIn(tween(150)),
                exit = fadeOut(tween(150)),
            ) {
                // The extra Box supplies the BoxScope that placeholder needs, since
                // AnimatedVisibility's content is not in a BoxScope.
                Box { placeholder() }
            }
        } else if (state.value !is AsyncImagePainter.State.Success) {
            // Removed on the first Success with no animation. If the state later leaves Success,
            // it comes back at once.
            placeholder()
        }
    }
}
