/*
 * Draws the shop screen's top bar: a header row with the user's profile on the left and their
 * jewel count on the right, followed by a strip of three tab labels. The caller owns every state
 * holder. The jewel total is read from jewelsState during composition, while the tab index and the
 * gem coordinates holder are passed on unchanged to TabPageIndicator and ActorJewels. Three
 * boolean flags choose which marker sits beside a label: a gift icon or a free label on the jewels
 * tab, and a dot on the decorations tab.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.ActorJewels
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.actor.ActorProfileItem
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.shop.ui.common.TabPageIndicator
import com.obledex.app.ui.foundation.R

/**
 * A null actor leaves the header empty apart from the status bar inset. The three flags only
 * change the markers beside the labels, never which tabs exist.
 */
@Composable
fun ShopToolbar(
    actor: User?,
    jewelsState: State<Int?>,
    actorGemsCoordinates: MutableState<LayoutCoordinates?>,
    tab: MutableState<Int>,
    dailyStreakCollectable: Boolean,
    newDecorationAssets: Boolean,
    jewelsGift: Boolean,
) {
    // The shadow is applied before the background, so the elevation is drawn under the filled
    // column and runs along the bottom edge of the tab strip.
    Column(
        modifier = Modifier
            .shadow(10.dp)
            .background(EloTheme.colors.baseColor)
    ) {
        // statusBarsPadding comes before height, so the 56dp applies to the content below the
        // inset. The box is therefore the inset plus 56dp tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
        ) {
            actor?.let {
                ActorProfileItem(
                    actor = it,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 15.dp)
                )
            }
            // Reading the value once subscribes this composition to jewel updates and keeps the
            // visibility test and the passed count in step.
            val loadedJewels = jewelsState.value
            // The jewels slot only appears once both a user and a loaded count exist. Until then
            // the right side stays empty instead of showing a placeholder zero.
            androidx.compose.animation.AnimatedVisibility(
                visible = actor != null && loadedJewels != null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 15.dp),
            ) {
                // AnimatedVisibility keeps its content composed during the exit animation. Because
                // of that, actor and loadedJewels may already be null here, so actor is checked
                // again and the count falls back to 0.
                actor?.let {
                    ActorJewels(
                        actor = it,
                        jewels = loadedJewels ?: 0,
                        actorGemsCoordinates = actorGemsCoordinates,
                    )
                }
            }
        }
        // The tabCount of 3 must match the branches 0 to 2 below. Any other page index renders
        // nothing, because the when has no else branch.
        TabPageIndicator(
            tab = tab,
            tabCount = 3,
        ) { pageIndex ->
            when (pageIndex) {
                // This is the only tab that fills the width. Its label and marker are centred as a
                // group with a 4dp gap.
                0 -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = EloButtonDefaults.minHeightText)
                        .padding(EloButtonDefaults.contentPaddingText),
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(com.obledex.app.feature.shop.R.string.shop_tab_jewels),
                        color = EloTheme.colors.contentColor,
                        style = EloTheme.typography.button,
                    )

                    // The gift takes priority. If jewelsGift and dailyStreakCollectable are both
                    // true, only the icon shows, and with both false the label stands alone.
                    when {
                        // Color.Unspecified keeps the drawable's own colours. The null description
                        // leaves the icon without accessibility text.
                        jewelsGift -> Icon(
                            painter = painterResource(id = com.obledex.app.feature.shop.R.drawable.giftbox),
                            contentDescription = null,
                            modifier = Modifier
                                .size(18.dp)
                                .rotate(10f),
                            tint = Color.Unspecified,
                        )
                        // The badge is applied before the padding, so the fill surrounds the text
                        // plus 4dp by 2dp. The colours are inverted, with baseColor text on
                        // onlineColor and a baseColor border.
                        dailyStreakCollectable -> {
                            Text(
                                text = stringResource(R.string.free_badge_label),
                                modifier = Modifier
                                    .badge(
                                        color = EloTheme.colors.onlineColor,
                                        border = 2.dp,
                                        borderColor = EloTheme.colors.baseColor,
                                        shape = EloShapes.badge,
                                    )
                                    .padding(horizontal = 4.dp, vertical = 2.dp),
                                color = EloTheme.colors.baseColor,
                                style = EloTheme.typography.overlineBold,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
                1 -> Box(
                    modifier = Modifier
                        .heightIn(min = EloButtonDefaults.minHeightText)
                        .padding(EloButtonDefaults.contentPaddingText),
                ) {
                    Text(
                        text = stringResource(com.obledex.app.feature.shop.R.string.shop_tab_decorations),
                        color = EloTheme.colors.contentColor,
                        style = EloTheme.typography.button,
                    )

                    // The 14dp dot is pinned to the top end and shifted 9dp right and 2dp up, so
                    // it sticks out past the padded label's corner.
                    if (newDecorationAssets) {
                        NotificationBadge(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 9.dp, y = -2.dp)
                                .size(14.dp),
                        )
                    }
                }
                // The third tab never carries a marker, and its label string comes from the
                // foundation resources rather than the shop module.
                2 -> Box(
                    modifier = Modifier
                        .heightIn(min = EloButtonDefaults.minHeightText)
                        .padding(EloButtonDefaults.contentPaddingText),
                ) {
                    Text(
                        text = stringResource(R.string.elo_plus_label),
                        color = EloTheme.colors.contentColor,
                        style = EloTheme.typography.button,
                    )
                }
            }
        }
    }
}
