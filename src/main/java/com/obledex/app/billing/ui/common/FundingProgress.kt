/*
 * Shows a centred funding status block: a headline, a subline with inline icons, a hearts progress
 * indicator and, optionally, a button that opens the funding screen. Text comes first from the
 * localization that fundingProgress returns for the current language and premium flag. When that
 * localization is null or lacks a field, app string resources are used instead. A reached goal
 * always uses the goal-reached strings. All children read their content color from the theme
 * through LocalContentColor.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.FundingProgress
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import org.koin.compose.koinInject

@Composable
fun FundingProgress(
    fundingProgress: FundingProgress,
    modifier: Modifier = Modifier,
    withMoreInformation: Boolean = true,
) {
    val currentLanguage = Locale.current.language
    val isPremiumSupport = fundingProgress.accessLevel == AccessLevel.PremiumSupport
    // Cached with remember, keyed only on the language and the premium flag, so recomposition does
    // not call localization() again unless one of those two changes.
    val localization =
        remember(currentLanguage, isPremiumSupport) {
            fundingProgress.localization(
                language = currentLanguage,
                support = isPremiumSupport,
            )
        }

    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
    ) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Order matters: goalReached is checked first, so a premium supporter whose goal is
            // reached gets the goal-reached headline even when a localized title exists.
            val title =
                when {
                    fundingProgress.goalReached ->
                        stringResource(
                            R.string.funding_progress_headline_goal_reached,
                        )

                    isPremiumSupport ->
                        localization?.title
                            ?: stringResource(
                                R.string.funding_progress_headline_supporter,
                            )

                    else ->
                        localization?.title
                            ?: stringResource(
                                R.string.funding_progress_headline,
                            )
                }

            Text(
                text = title,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )

            val description =
                if (fundingProgress.goalReached) {
                    stringResource(R.string.funding_progress_subline_goal_reached)
                } else {
                    // Only the localized subtitle gets this swap; the heart character becomes the
                    // "#:heart:#" token form before rememberAnnotatedStringWithIcons builds the
                    // annotated text, while the string resource fallbacks are passed through
                    // unchanged.
                    localization?.subtitle?.replace(
                        "♥",
                        "#:heart:#",
                    )
                        ?: stringResource(
                            if (isPremiumSupport) {
                                R.string.funding_progress_subline_supporter
                            } else {
                                R.string.funding_progress_subline
                            },
                        )
                }
            // The annotated string and this inlineContent map are passed to the same Text, so the
            // icon placeholders in the string are drawn with the matching inline content.
            val inlineContent = iconInlineContent
            val annotatedString = rememberAnnotatedStringWithIcons(description)
            Text(
                text = annotatedString,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp),
                textAlign = TextAlign.Center,
                inlineContent = inlineContent,
                style = EloTheme.typography.body2,
            )

            // Gets the whole fundingProgress model and only a top padding to space it below the
            // subline.
            HeartsCountProgress(fundingProgress, modifier = Modifier.padding(top = 12.dp))

            if (withMoreInformation) {
                // The navigator is injected only when the button is shown, so without more
                // information no Koin lookup happens.
                val navigator = koinInject<EloNavigation>()
                // Remembered with navigator as key, so the click lambda stays the same object
                // across recompositions unless the injected navigator changes.
                val onClick =
                    remember(navigator) {
                        {
                            navigator.navigate(ScreenName.Funding)
                        }
                    }
                EloTextButton(
                    onClick = onClick,
                    text = stringResource(R.string.subscription_more_information),
                    color = EloTheme.colors.secondaryColor,
                )
            }
        }
    }
}
