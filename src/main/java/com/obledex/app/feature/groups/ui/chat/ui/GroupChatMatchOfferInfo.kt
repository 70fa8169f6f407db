/*
 * Shows an explanatory panel for match offers in a group chat: a headline, a body text and a "got
 * it" button. Both texts are picked by the same three cases in the same order: a given offer
 * yields the disabled-offer texts naming its game package, a beta group yields the beta texts, and
 * any other group yields the general info texts. Tapping the button only calls onClick.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.feature.groups.R

/**
 * Passing a non-null offer overrides the group type, so a beta group with an offer still shows the
 * disabled-offer texts.
 */
@Composable
fun GroupChatMatchOfferInfo(
    offer: ChatMessagePayload.MatchOffer?,
    group: Group,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The 24dp padding is added after the caller's modifier, so it sits inside any size or
    // background the caller sets.
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val title = when {
            offer != null -> stringResource(
                R.string.group_chat_match_offer_disabled_info_headline,
                offer.gamePackage.name
            )
            group.type == GroupType.Beta -> stringResource(R.string.group_chat_match_offer_beta_headline)
            else -> stringResource(R.string.group_chat_match_offer_info_headline)
        }

        Text(
            text = title,
            style = EloTheme.typography.subtitle1,
            color = EloTheme.colors.contentColor,
            modifier = Modifier.fillMaxWidth()
        )

        // Keep these branches in the same order as the title branches so the headline and the body
        // always describe the same case.
        val message = when {
            // For a beta group with three game ids, getQuantityString gets quantity 3 and picks
            // the plural form that the locale uses for three.
            offer != null -> stringResource(
                R.string.group_chat_match_offer_disabled_info_message,
                offer.gamePackage.name
            )
            // Without known game ids the plural falls back to the singular form
            group.type == GroupType.Beta -> LocalContext.current.resources.getQuantityString(
                R.plurals.group_chat_match_offer_beta_message,
                group.gameIds?.size ?: 1
            )
            else -> stringResource(R.string.group_chat_match_offer_info_message)
        }

        Text(
            text = message,
            style = EloTheme.typography.body2,
            color = EloTheme.colors.neutralDarkColor,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
        )

        // The button does not hide the panel itself; whatever hides it must happen in the caller's
        // onClick.
        EloButton(
            stringResource(com.obledex.app.ui.foundation.R.string.button_label_got_it),
            modifier = Modifier.padding(top = 20.dp),
            onClick = onClick,
        )
    }
}
