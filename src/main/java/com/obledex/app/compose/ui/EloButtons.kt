/*
 * Provides the app's button composables: filled buttons with an optional spinner, round icon
 * buttons, text buttons with a busy state, and an outlined button. Most entry points are thin
 * overloads that convert their arguments, for example a String to an AnnotatedString or a Color to
 * a Brush, and then delegate to a few core implementations. The core implementations draw through
 * EloSurface or a plain Box, attach a clickable modifier, and dim the whole button to 30% alpha
 * when it is disabled. The busy and spinning states keep the content laid out but invisible, so
 * the button's size does not change when a progress indicator replaces the content.
 */
package com.obledex.app.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Renders the string in the theme's button typography and then appends the caller's extra content
 * in the same Row. The Row is centred, so a trailing icon sits right after the label.
 */
@Composable
internal fun EloButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    spinning: Boolean = false,
    colors: EloButtonColors = EloButtonDefaults.gradientButtonColors(),
    content: @Composable RowScope.() -> Unit = {}
) {
    // Resolves to the content-slot EloButton overload, which supplies the surface, the click guard
    // and the spinner.
    EloButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        spinning = spinning,
        colors = colors
    ) {
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.button
        )

        content()
    }
}

/**
 * Resolves the background and tint from the colors for the current enabled state, then forwards
 * them to the painter-based overload. A disabled button therefore gets both the disabled colors
 * and the 30% alpha applied further down.
 */
@Composable
internal fun EloIconButton(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: EloButtonColors = EloButtonDefaults.gradientButtonColors(),
    size: Dp? = null,
    iconSize: Dp? = null,
    elevation: Dp? = null,
    enabled: Boolean = true,
    shape: Shape = CircleShape,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    EloIconButton(
        painter = painter,
        onClick = onClick,
        modifier = modifier,
        background = colors.backgroundColor(enabled).value,
        size = size,
        iconSize = iconSize,
        elevation = elevation,
        tint = colors.contentColor(enabled).value,
        enabled = enabled,
        shape = shape,
        interactionSource = interactionSource
    )
}

/**
 * Lets callers pass a plain Color. Color.Unspecified is treated as "no background" rather than as
 * a transparent fill.
 */
@Composable
@NonRestartableComposable
internal fun EloIconButton(
    background: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp? = null,
    elevation: Dp? = null,
    enabled: Boolean = true,
    shape: Shape = CircleShape,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable BoxScope.() -> Unit
) {
    // A null brush also changes the default elevation in the core overload: with no background, a
    // null elevation resolves to 0.dp instead of iconButtonElevation.
    val bgBrush =
        if (background == Color.Unspecified) null
        else SolidColor(background)

    EloIconButton(
        onClick = onClick,
        modifier = modifier,
        background = bgBrush,
        size = size,
        elevation = elevation,
        enabled = enabled,
        shape = shape,
        interactionSource = interactionSource,
        content = content
    )
}

@Composable
internal fun EloIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    background: Brush? = null,
    size: Dp? = null,
    elevation: Dp? = null,
    enabled: Boolean = true,
    shape: Shape = CircleShape,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable BoxScope.() -> Unit
) {
    // An explicit elevation always wins. Otherwise the value depends on the background: background
    // = null and elevation = null gives 0.dp, so an unfilled icon casts no shadow, while any brush
    // gives EloButtonDefaults.iconButtonElevation.
    val elevationValue = elevation ?: if (background == null) 0.dp else EloButtonDefaults.iconButtonElevation

    // The size applies before clickable, so the touch target equals the button size, which
    // defaults to iconButtonMinSize. The ripple is unbounded with a 24.dp radius, so it can spread
    // past a smaller circle.
    EloSurface(
        background = background,
        modifier = modifier
            .size(size ?: EloButtonDefaults.iconButtonMinSize)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = false, radius = 24.dp),
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .then(if (!enabled) Modifier.alpha(0.3f) else Modifier),
        shape = shape,
        elevation = elevationValue,
        contentAlignment = Alignment.Center,
        content = content
    )
}

/**
 * Color-based variant for painter icons. Color.Unspecified again becomes a null brush, which gives
 * no background and zero default elevation.
 */
@Composable
@NonRestartableComposable
internal fun EloIconButton(
    painter: Painter,
    background: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp? = null,
    iconSize: Dp? = null,
    elevation: Dp? = null,
    tint: Color = LocalContentColor.current,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // Shadows the Color parameter with a Brush?, so the call below picks the Brush-typed overload.
    val background =
        if (background == Color.Unspecified) null
        else SolidColor(background)

    EloIconButton(
        painter = painter,
        onClick = onClick,
        modifier = modifier,
        background = background,
        size = size,
        iconSize = iconSize,
        elevation = elevation,
        tint = tint,
        enabled = enabled,
        interactionSource = interactionSource
    )
}

@Composable
internal fun EloIconButton(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    background: Brush? = null,
    size: Dp? = null,
    iconSize: Dp? = null,
    elevation: Dp? = null,
    tint: Color = EloTheme.colors.contentColor,
    enabled: Boolean = true,
    shape: Shape = CircleShape,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // Delegates to the content-slot overload and places the icon in its centred BoxScope.
    EloIconButton(
        onClick = onClick,
        modifier = modifier,
        background = background,
        size = size,
        elevation = elevation,
        enabled = enabled,
        shape = shape,
        interactionSource = interactionSource
    ) {
        // The icon has a null content description and defaults to 18.dp when iconSize is null,
        // independent of the button size.
        Icon(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(iconSize ?: 18.dp),
            tint = tint
        )
    }
}

/**
 * Wraps the plain string in an AnnotatedString and otherwise passes every argument through
 * unchanged.
 */
@Composable
@NonRestartableComposable
internal fun EloTextButton(
    onClick: () -> Unit,
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    style: TextStyle = EloTheme.typography.button,
    contentPadding: PaddingValues = EloButtonDefaults.contentPaddingText,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable (BoxScope.(Boolean) -> Unit)? = null
) {
    EloTextButton(
        onClick = onClick,
        text = AnnotatedString(text),
        color = color,
        modifier = modifier,
        enabled = enabled,
        busy = busy,
        style = style,
        contentPadding = contentPadding,
        interactionSource = interactionSource,
        content = content
    )
}

@Composable
internal fun EloTextButton(
    onClick: () -> Unit,
    text: AnnotatedString,
    color: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    style: TextStyle = EloTheme.typography.button,
    contentPadding: PaddingValues = EloButtonDefaults.contentPaddingText,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable (BoxScope.(Boolean) -> Unit)? = null
) {
    // clickable has its indication set to null and the ripple is added through a separate
    // indication modifier that shares the same interactionSource. That modifier comes after the
    // alpha, so the ripple is drawn inside the dimmed layer.
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .then(if (!enabled) Modifier.alpha(0.3f) else Modifier)
            .indication(
                interactionSource = interactionSource,
                indication = ripple()
            ),
        contentAlignment = Alignment.Center
    ) {
        // Cross-fades between the label and the spinner whenever busy flips. The lambda parameter
        // holds the state being drawn, which during the fade can differ from the current value of
        // busy.
        Crossfade(targetState = busy, label = "BusyCrossfade") {
            if (it) {
                // The busy branch keeps an invisible copy of the label with the same minimum size
                // and padding, so the button keeps the label's size and the 24.dp spinner is
                // centred over it.
                Box(
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = text,
                        modifier = Modifier
                            .defaultMinSize(
                                minWidth = EloButtonDefaults.minWidthText,
                                minHeight = EloButtonDefaults.minHeightText,
                            )
                            .padding(contentPadding),
                        color = Color.Transparent,
                        textAlign = TextAlign.Center,
                        style = style
                    )

                    // Uses the label color, so the spinner matches the text it replaces.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = color,
                        strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
                    )
                }
            } else {
                Text(
                    text = text,
                    modifier = Modifier
                        .defaultMinSize(
                            minWidth = EloButtonDefaults.minWidthText,
                            minHeight = EloButtonDefaults.minHeightText,
                        )
                        .padding(contentPadding),
                    color = color,
                    textAlign = TextAlign.Center,
                    style = style
                )
            }

            // Invoked inside the Crossfade with the busy flag of the state being drawn. Extra
            // content therefore fades together with the label and can react to the busy state.
            content?.invoke(this, it)
        }
    }
}

/**
 * Generic-content variant: the content inherits the color and text style through composition
 * locals instead of receiving them directly.
 */
@Composable
internal fun EloTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = LocalContentColor.current,
    enabled: Boolean = true,
    busy: Boolean = false,
    style: TextStyle = EloTheme.typography.button,
    contentPadding: PaddingValues = EloButtonDefaults.contentPaddingText,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .then(if (!enabled) Modifier.alpha(0.3f) else Modifier)
            .indication(
                interactionSource = interactionSource,
                indication = ripple()
            ),
        contentAlignment = Alignment.Center
    ) {
        // The color and style are provided only to the caller's content; the busy overlay below
        // sits outside this provider.
        CompositionLocalProvider(
            LocalContentColor provides color,
            LocalTextStyle provides style
        ) {
            // Alpha 0 rather than removal keeps the content measured while busy, so the button
            // does not shrink. propagateMinConstraints = false stops incoming minimum constraints
            // from forcing the content to stretch.
            Box(
                modifier = Modifier
                    .padding(contentPadding)
                    .alpha(if (busy) 0f else 1f),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false,
                content = content
            )
        }

        // Fades a shared busy overlay in and out over the hidden content, in step with the busy
        // flag.
        AnimatedVisibility(visible = busy, enter = fadeIn(), exit = fadeOut(), content = ComposableSingletonsEloButtonsKt.lambda1707643549)
        if (busy) {
            // Intercept clicks over the whole button while busy.
            ReceiveClicks(Modifier.matchParentSize())
        }
    }
}

/**
 * Core filled button. The other EloButton overload and many callers funnel into it; it combines
 * the surface, the click guard and the content/spinner crossfade.
 */
@Composable
internal fun EloButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    spinning: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = TitleShape,
    border: BorderStroke? = null,
    colors: EloButtonColors = EloButtonDefaults.gradientButtonColors(),
    contentPadding: PaddingValues = EloButtonDefaults.contentPadding,
    content: @Composable RowScope.() -> Unit
) {
    // Delegated State read, so changes to the enabled color trigger recomposition.
    val contentColor by colors.contentColor(enabled)
    val background = colors.backgroundColor(enabled).value

    // A null ButtonElevation means a flat button at 0.dp. Otherwise the elevation follows the
    // enabled state and the current interactions.
    val elevationValue = elevation?.elevation(enabled, interactionSource)?.value ?: 0.dp

    // While spinning, a click is swallowed but the button stays enabled and undimmed. Using
    // onClick and spinning as keys rebuilds the lambda, so it never acts on a stale spinning value
    // or an old callback.
    val clickHandler = remember(onClick, spinning) {
        { if (!spinning) onClick() }
    }

    // The minimum size is applied before clickable, so the touch target is at least minWidth by
    // minHeight.
    EloSurface(
        background = background,
        modifier = modifier
            .defaultMinSize(minWidth = EloButtonDefaults.minWidth, minHeight = EloButtonDefaults.minHeight)

            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = clickHandler
            )
            .then(if (!enabled) Modifier.alpha(0.3f) else Modifier),

        border = border,
        shape = shape,
        contentColor = contentColor.copy(alpha = 1f),
        elevation = elevationValue
    ) {
        // Merging puts the theme's button style on top of any inherited style, so its fields win
        // where both are set.
        val textStyle = LocalTextStyle.current.merge(EloTheme.typography.button)

        // The surface receives the content color at full alpha, and the color's own alpha is
        // passed separately as LocalContentAlpha so that descendants reading content alpha still
        // see it.
        CompositionLocalProvider(
            LocalContentAlpha provides contentColor.alpha,
            LocalTextStyle provides textStyle,
        ) {
            // When spinning turns true, contentAlpha animates linearly from 1 to 0 with the
            // default tween duration; at its halfway point the content is at 0.5 and the spinner
            // at 0.5.
            val contentAlpha by animateFloatAsState(
                targetValue = if (spinning) 0f else 1f,
                animationSpec = tween(easing = LinearEasing)
            )

            // The Row stays composed at alpha 0, so the button keeps its width. The ripple is
            // drawn on the Row's bounds, because the surface's clickable uses no indication.
            Row(
                modifier = Modifier
                    .align(Alignment.Center)
                    .indication(
                        interactionSource = interactionSource,
                        indication = ripple()
                    )
                    .padding(contentPadding)
                    .alpha(contentAlpha),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = content
            )


            // Also shown while contentAlpha < 1, so after spinning ends the indicator fades out
            // over the returning content instead of vanishing at once.
            if (spinning || contentAlpha < 1f) {
                // ----- PROGRESS INDICATOR (fades in as the content fades out) -----
                Box(
                    modifier = Modifier.align(Alignment.Center),
                    contentAlignment = Alignment.TopStart,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(18.dp)
                            .alpha(1f - contentAlpha),
                        color = contentColor,
                        strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
                    )
                }
            }
        }
    }
}

/**
 * A simple outlined button, and not using a Surface.
 * Provides LocalContentAlpha/Color and LocalTextStyle to its content.
 */
@Composable
internal fun OutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = EloTheme.colors.secondaryColor,
    enabled: Boolean = true,
    contentPadding: PaddingValues = EloButtonDefaults.contentPadding,
    content: @Composable RowScope.() -> Unit
) {
    // Same merge as the filled button: the theme's button style overrides the inherited text
    // style.
    val textStyle = LocalTextStyle.current.merge(EloTheme.typography.button)

    // The alpha, color and style are all taken from the single color parameter. The border below
    // reads LocalContentColor inside this provider, so it draws in that same color.
    CompositionLocalProvider(
        LocalContentAlpha provides color.alpha,
        LocalTextStyle provides textStyle,
        LocalContentColor provides color
    ) {
        // The height is fixed at minHeight rather than a minimum. clip comes before border and
        // clickable, so the pressed ripple stays inside TitleShape. Disabled buttons only stop
        // reacting to clicks; unlike the other buttons here, they are not dimmed.
        Row(
            modifier = modifier
                .height(EloButtonDefaults.minHeight)
                .clip(TitleShape)
                .border(
                    1.dp,
                    LocalContentColor.current,
                    TitleShape
                )
                .clickable(
                    enabled = enabled,
                    onClick = onClick
                )
                .padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
