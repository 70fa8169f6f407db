package com.obledex.app.feature.settings.ui.actorsettings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.compose.ui.settings.LinkItem as SettingsLinkItem
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.ui.foundation.R

@Composable
internal fun Section(resId: Int) {
    ListDivider(Modifier.fillMaxWidth(), stringResource(resId))
}

@Composable
private fun LinkItem(
    resId: Int,
    onEvent: (ActorSettingsEvent) -> Unit,
    event: () -> ActorSettingsEvent
) {
    // The event is built lazily, only when the item is clicked, not on each recomposition.
    SettingsLinkItem(stringResource(resId), { onEvent(event()) })
}

@Composable
private fun ActorItem(
    actorUser: User,
    onEvent: (ActorSettingsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole row and the chevron button both send ActorClicked, so a tap anywhere on the item
    // does the same thing. The row's indication is null, so only the button shows press feedback.
    Row(
        modifier = modifier
            .padding(horizontal = ActorSettingsDefaults.HorizontalItemPadding)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onEvent(ActorSettingsEvent.ActorClicked) }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(actorUser.avatarURL, Modifier.size(66.dp))

        // weight(1f) gives the text column all width left after the avatar and chevron, so long
        // names ellipsize instead of pushing the chevron off the row.
        Column(
            modifier = Modifier
                .padding(20.dp)
                .weight(1f)
        ) {
            Text(
                text = actorUser.username,
                color = EloTheme.colors.contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.subtitle1
            )
            // For nickname "sam" this shows the label followed by ": @sam", kept to one line.
            Text(
                text = stringResource(R.string.elo_id_label) + ": @" + actorUser.nickname,
                color = EloTheme.colors.neutralDarkColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.caption
            )
        }

        EloIconButton(
            painterResource(com.obledex.app.ui.assets.R.drawable.icon_chevron_right),
            Color.Unspecified,
            onClick = { onEvent(ActorSettingsEvent.ActorClicked) },
            contentColor = EloTheme.colors.contentColor
        )
    }
}
