/*
 * Avatar composables that load a user image, clip it to a shape and draw an optional inset border
 * over it. Extra layers can be stacked on the image: a title, a decoration image drawn larger than
 * the avatar, and caller content. The two-argument overload builds on the image overload and pins
 * a UserTitle to the bottom centre. The modifier extension sends a click on an avatar to the
 * profile screen for that user.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import coil.transform.Transformation
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.ui.assets.R
import org.koin.core.context.GlobalContext
import kotlin.math.ceil
import kotlin.math.min

/**
 * The click is enabled only when userId is non-null. An explicit navigator wins; otherwise
 * EloNavigation is looked up in the global Koin context, and if neither exists the click does
 * nothing.
 */
fun Modifier.showUserProfileClickable(
    userId: String?,
    isActor: Boolean,
    navigator: EloNavigation? = null
): Modifier = then(Modifier.clickableNoIndication(enabled = userId != null, onClick = {
    userId?.run {
        (
            navigator ?: GlobalContext.getOrNull()?.get<EloNavigation>()
            )?.let { navigation ->
            if (isActor) {
                // Actor profiles open without arguments, so userId is only used to enable the
                // click.
                navigation.navigate(ScreenName.ActorProfile)
            } else {
                navigation.navigate(ScreenName.UserProfile, UserProfileArgs(userId))
            }
        }
    }
}))

@Composable
fun Avatar(
    modifier: Modifier = Modifier,
    shape: Shape = EloShapes.avatar,
    color: Color? = null,
    content: @Composable BoxScope.() -> Unit
) {
    // Clipping comes before background, so the colour fills only the shape and not the full
    // bounds.
    Box(
        modifier = modifier.clip(shape)
            .then(if (color != null) Modifier.background(color) else Modifier),
        contentAlignment = Alignment.Center,
        content = content
    )
}

@Composable
fun Avatar(
    url: String?,
    title: UserTitle?,
    modifier: Modifier = Modifier,
    avatarSize: Dp? = null,
    titleHeight: Dp = 26.dp,
    titleTextStyle: TextStyle = EloTheme.typography.button,
    additionalContent: (@Composable BoxScope.() -> Unit)? = null
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Without avatarSize, the inner Avatar's fillMaxSize makes the image take all the space
        // this Box gets.
        Avatar(
            url = url,
            modifier = if (avatarSize != null) {
                Modifier.size(avatarSize)
            } else {
                Modifier
            },
            outerContent = additionalContent
        )
        if (title != null) {
            // requiredWidth(IntrinsicSize.Min) sizes the title to its own minimum intrinsic width
            // and ignores the parent's width limits, so a long title can be wider than the avatar.
            UserTitle(
                title = title,
                modifier = Modifier.align(
                    Alignment.BottomCenter
                ).requiredWidth(IntrinsicSize.Min).height(titleHeight),
                textStyle = titleTextStyle
            )
        }
    }
}

/**
 * Evaluates to 0.075, so the border stroke is drawn 7.5% wider than its computed width.
 */
private const val StrokeOffset = .5f * .15f

@Composable
fun Avatar(
    url: String?,
    modifier: Modifier = Modifier,
    decorationUrl: String? = null,
    shape: Shape = EloShapes.avatar,
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Unspecified,
    transformations: List<Transformation>? = null,
    colorFilter: ColorFilter? = null,
    alpha: Float = 1f,
    title: @Composable (BoxScope.() -> Unit)? = null,
    outerContent: @Composable (BoxScope.() -> Unit)? = null
) {
    val context = LocalContext.current
    // The request is rebuilt only when url or transformations change. A null url points at a
    // bundled asset, and the placeholder drawable covers loading and errors.
    val request = remember(url, transformations) {
        ImageRequest.Builder(context).data(
            url ?: "file:///android_asset/avatars/placeholder.png"
        ).transformations(transformations.orEmpty()).placeholder(R.drawable.avatar_placeholder)
            .error(R.drawable.avatar_placeholder).crossfade(true).build()
    }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        EloImage(
            request = request,
            modifier = Modifier.matchParentSize().drawWithContent(
                remember<ContentDrawScope.() -> Unit>(borderWidth, shape, borderColor, alpha) {
                    content@{
                        // The outline is rebuilt on every draw from the current size, so the clip
                        // follows size changes.
                        val outlinePath = shape.asPath(size, layoutDirection, this)

                        withTransform({
                            clipPath(outlinePath)
                        }) {
                            this@content.drawContent()
                        }

                        // Border stroke along an inset copy of the shape
                        if (borderWidth > 0.dp && borderColor != Color.Unspecified && alpha > 0f) {
                            // Worked example: a 3.2px border on a 100px avatar gives
                            // min(ceil(3.2)=4, ceil(50)=50) = 4. The offset is then 1.7, the path
                            // is built for 96.6×96.6 and shifted by 1.7, and the stroke is 4.3
                            // wide. Its outer edge lands about 0.45px past the bounds. Because the
                            // border is drawn outside the clip block, that edge is not clipped.
                            val strokeWidth = borderWidth.toPx().let { min(ceil(it), ceil(size.minDimension * .5f)) }
                            val offset = strokeWidth * .425f
                            val path = shape.asPath(Size(size.width - (2f * offset), size.height - (2f * offset)), layoutDirection, this)
                            val o = Offset(offset, offset)
                            translate(o.x, o.y) {
                                drawPath(
                                    path = path,
                                    color = borderColor,
                                    alpha = alpha,
                                    style = Stroke(
                                        width = strokeWidth * (1f + StrokeOffset)
                                    )
                                )
                            }
                        }
                    }
                }
            ),
            colorFilter = colorFilter,
            alpha = alpha
        )
        // Children draw in order, so the title sits above the image but below the decoration and
        // outerContent.
        title?.let { it() }

        decorationUrl?.let { url ->
            EloImage(
                data = url,
                modifier = Modifier.matchParentSize().scale(1.5f),
                colorFilter = colorFilter,
                alpha = alpha
            )
        }

        outerContent?.let { it() }
    }
}

/**
 * Converts any Shape's outline, whether rectangle, rounded or generic, into a Path so it can be
 * used for both the clip and the stroke.
 */
private fun Shape.asPath(size: Size, layoutDirection: LayoutDirection, density: Density) =
    Path().also {
        it.addOutline(this.createOutline(size, layoutDirection, density))
    }
