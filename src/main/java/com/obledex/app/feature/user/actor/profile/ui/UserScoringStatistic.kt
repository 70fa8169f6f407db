/*
 * Shows a user's scoring record as a centered headline over a row of three counts: wins, ties and
 * losses, split by thin vertical dividers. UserScoringStatistic picks the headline wording from
 * isActor, then calls the private WltLabel once per count. WltLabel stacks the formatted number
 * above its caption in a single annotated string. The Column's intrinsic min height bounds the
 * layout, so the fillMaxHeight dividers match the labels instead of stretching the screen.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.feature.user.R

@Composable
fun UserScoringStatistic(
    user: User,
    isActor: Boolean,
    scoringStatistic: ScoringStatistic,
    modifier: Modifier = Modifier
) = Column(
    modifier = modifier
        .padding(horizontal = 15.dp, vertical = 15.dp)
        .height(IntrinsicSize.Min),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
) {
    val context = LocalContext.current
    // headline
    val headline = buildAnnotatedString {
        withStyle(style = EloTheme.typography.subtitle1.toSpanStyle(EloTheme.colors.contentColor)) {
            // total is passed twice: the first use picks the plural form (for example 1 selects
            // the singular form), and the second fills the placeholder. The other branch uses a
            // plain string filled with username and then total, so its wording does not change
            // with the count.
            if (isActor) append(
                context.resources.getQuantityString(
                    R.plurals.actor_profile_scoring_statistic_headline,
                    scoringStatistic.total, scoringStatistic.total
                )
            ) else append(
                context.getString(
                    R.string.user_profile_scoring_statistic_headline,
                    user.username, scoringStatistic.total
                )
            )
        }
    }
    // The headline is centered to line up with the centered Column content below it.
    Text(text = headline, textAlign = TextAlign.Center)

    Row(
        modifier = Modifier.padding(top = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each label gets weight 1f, so the three labels split the width left after the two 1dp
        // dividers into equal thirds.
        WltLabel(
            labelRes = R.string.user_profile_scoring_statistic_victories,
            value = scoringStatistic.wins,
            modifier = Modifier.weight(1f)
        )
        // fillMaxHeight only yields a label-tall line because the Column's IntrinsicSize.Min
        // height gives the Row a bounded height.
        Divider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = EloTheme.colors.neutralLightColor
        )
        WltLabel(
            labelRes = R.string.user_profile_scoring_statistic_draws,
            value = scoringStatistic.ties,
            modifier = Modifier.weight(1f)
        )
        Divider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = EloTheme.colors.neutralLightColor
        )
        WltLabel(
            labelRes = R.string.user_profile_scoring_statistic_losses,
            value = scoringStatistic.losses,
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
private fun WltLabel(
    labelRes: Int,
    value: Int,
    modifier: Modifier
) {
    // The context is read during composition because resources must be resolved inside a
    // composable.
    val context = LocalContext.current
    Text(
        text = buildAnnotatedString {
            withStyle(EloTheme.typography.subtitle2.toSpanStyle()) {
                // The count goes through the integer_label resource rather than toString, so the
                // resource decides how the number appears.
                append(
                    context.getString(
                        com.obledex.app.ui.foundation.R.string.integer_label,
                        value
                    )
                )
            }
            withStyle(
                EloTheme.typography.caption.toSpanStyle(EloTheme.colors.neutralDarkColor)
            ) {
                // The newline sits inside the caption style, so the caption starts on its own line
                // under the number. Spans that set no color use the Text's contentColor.
                append("\n")
                append(context.getString(labelRes))
            }
        },
        modifier = modifier,
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center
    )
}
