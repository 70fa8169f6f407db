/*
 * Renders the profile's premium banner in one of two forms, chosen by isPremium. Non-premium users
 * see the shared EloPlusBanner, padded and clickable without a ripple. Premium users see a
 * gradient box with a cropped background image and a centred headline over a subline. The subline
 * names the expiry day only when access has an expiry time and will not renew. The caller's
 * modifier and onClick pass through to whichever form is shown.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.ui.common.EloPlusBanner
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.isTomorrow
import com.obledex.app.feature.user.R

@Composable
fun ActorPremiumBanner(
    isPremium: Boolean,
    accessStatus: AccessStatus,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Only isPremium picks the branch; accessStatus is read only in the premium branch.
    if (isPremium) {
        ActorIsPremiumBanner(
            accessStatus = accessStatus,
            modifier = modifier,
            onClick = onClick,
        )
    } else {
        // Both paddings come before clickableNoIndication, so the 15dp margins around the banner
        // do not react to taps.
        EloPlusBanner(
            modifier = modifier
                .padding(horizontal = 15.dp)
                .padding(bottom = 15.dp)
                .clickableNoIndication(onClick = onClick)
        )
    }
}

@Composable
private fun ActorIsPremiumBanner(
    accessStatus: AccessStatus,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // IntrinsicSize.Min makes the box as tall as the text column needs, so the fillMaxSize image
    // below matches that height instead of growing the box.
    Box(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .clickable(onClick = onClick)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        EloTheme.colors.premiumColor2,
                        EloTheme.colors.premiumColor1
                    ),
                )
            )
    ) {
        // Crop scales the image to cover the whole box and trims what overflows rather than
        // stretching it; the null description marks it as decorative.
        Image(
            modifier = Modifier
                .fillMaxSize(),
            painter = painterResource(R.drawable.banner_plus),
            contentDescription = null,
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.user_profile_elo_plus_headline),
                color = EloTheme.colors.premiumContentColor,
                style = EloTheme.typography.button,
                textAlign = TextAlign.Center,
            )

            val expiresAt = accessStatus.expiresAt
            // The current time is read during composition, so the today and tomorrow wording only
            // updates when the banner recomposes.
            val now = EloClock.now()

            // Access that will renew, or that has no expiresAt, falls through to the generic
            // subline.
            val text = if (expiresAt != null && !accessStatus.willRenew) {
                when {
                    // Today is checked before tomorrow, and any expiry matching neither check uses
                    // the dated string.
                    expiresAt.isToday(now) -> {
                        stringResource(R.string.user_profile_elo_plus_expires_today)
                    }

                    expiresAt.isTomorrow(now) -> {
                        stringResource(R.string.user_profile_elo_plus_expires_tomorrow)
                    }

                    else -> {
                        // The raw epoch-millisecond value is the format argument, so the string
                        // resource decides how it is shown.
                        stringResource(
                            R.string.user_profile_elo_plus_expires_at,
                            expiresAt.epochMillis
                        )
                    }
                }
            } else {
                stringResource(R.string.user_profile_elo_plus_subline)
            }

            Text(
                text = text,
                color = EloTheme.colors.premiumContentColor,
                style = EloTheme.typography.caption,
                textAlign = TextAlign.Center,
            )
        }
    }
}
