/*
 * Builds the language settings row and, on click, opens the group-language screen for the current
 * group. The label is an annotated string: the fixed title, followed by a caption-styled line with
 * the display name only when the state carries a language.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.settings.LinkItem
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State.Loaded

/**
 * "Change Language" link item.
 * Displays the current language below the label when one is set.
 */
internal class LanguageItem(
    private val state: Loaded,
    private val navigator: EloNavigation
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        val language = state.language
        val message = buildAnnotatedString {
            append(stringResource(R.string.group_settings_change_language))
            if (language != null) {
                withStyle(
                    EloTheme.typography.caption.toSpanStyle(
                        color = EloTheme.colors.neutralDarkColor
                    )
                ) {
                    // The newline sits inside the styled span, so only the second line gets the
                    // caption style and color, and the title keeps the default style.
                    append("\n")
                    append(language.displayLanguage)
                }
            }
        }
        LinkItem(
            label = message,
            onClick = {
                navigator.navigate(
                    screenName = ScreenName.ChangeGroupLanguage,
                    args = state.group.key
                )
            }
        )
    }
}
