/*
 * Renders a markdown string through the markdown library's Markdown composable, styled from the
 * current EloTheme. The composable reads the theme's colors and typography, and three helpers map
 * them onto the library's color, typography and padding models.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.mikepenz.markdown.compose.Markdown
import com.mikepenz.markdown.model.DefaultMarkdownColors
import com.mikepenz.markdown.model.DefaultMarkdownTypography
import com.mikepenz.markdown.model.MarkdownColors
import com.mikepenz.markdown.model.MarkdownPadding
import com.mikepenz.markdown.model.markdownPadding
import com.mikepenz.markdown.model.MarkdownTypography

@Composable
public fun EloMarkdown(
    content: String,
    modifier: Modifier = Modifier
) {
    // Theme values are read here during composition and passed to the helpers below.
    val colors = EloTheme.colors
    val typography = EloTheme.typography

    Markdown(
        content = content,
        colors = rememberMarkdownColors(colors),
        typography = rememberMarkdownTypography(typography),
        modifier = modifier,
        padding = rememberMarkdownPadding()
    )
}

@Composable
internal fun rememberMarkdownPadding(): MarkdownPadding {
    // The padding is a fixed 4.dp, independent of the theme.
    return markdownPadding(4.dp)
}

@Composable
internal fun rememberMarkdownColors(
    colors: EloColors
): MarkdownColors {
    // With no keys, remember builds this mapping on first composition and keeps it across
    // recompositions.
    return remember {
        // Inline code inverts the normal scheme: content-colored background with base-colored
        // text, while code blocks use a base background with content text.
        DefaultMarkdownColors(
            text = colors.contentColor,
            codeText = colors.contentColor,
            inlineCodeText = colors.baseColor,
            linkText = colors.contentColor,
            codeBackground = colors.baseColor,
            inlineCodeBackground = colors.contentColor,
            dividerColor = colors.contentColor
        )
    }
}

@Composable
internal fun rememberMarkdownTypography(
    typography: EloTypography
): MarkdownTypography {
    return remember {
        // Headings shift down the theme scale, so h1 uses h4, and h5 and h6 share button; all body
        // elements use body2.
        DefaultMarkdownTypography(
            h1 = typography.h4,
            h2 = typography.h5,
            h3 = typography.h6,
            h4 = typography.subtitle2,
            h5 = typography.button,
            h6 = typography.button,
            text = typography.body2,
            code = typography.body2,
            quote = typography.body2,
            paragraph = typography.body2,
            ordered = typography.body2,
            bullet = typography.body2,
            list = typography.body2
        )
    }
}
