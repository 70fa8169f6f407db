/*
 * Holds fixed composable lambdas for the groups screen as properties of one object, so each lambda
 * is built once and the same instance is reused wherever it is passed. Two are lazy-list item
 * bodies (LazyItemScope), two are button contents (RowScope), and one is a bare icon. None takes
 * parameters or reads state; text and images come from string and drawable resources resolved
 * during composition.
 */
package com.obledex.app.feature.groups.ui.main.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.ui.assets.R
import com.obledex.app.feature.groups.R as GroupsR

internal object ComposableSingletonsGroupsUi {
    /**
     * The null contentDescription makes the icon decorative, with no spoken label; the same
     * drawable and 24 dp size recur in createBannerButtonContent.
     */
    val readdIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_readd),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Text comes from the feature's GroupsR resources, while the icons use the shared assets R.
     */
    val invitationsHeader: @Composable LazyItemScope.() -> Unit = {
        ListHeaderView(
            headline = stringResource(GroupsR.string.groups_invitations_headline),
            subline = stringResource(GroupsR.string.groups_invitations_subline)
        )
    }

    /**
     * The 15 dp goes above the divider line, not below it.
     */
    val invitationsDivider: @Composable LazyItemScope.() -> Unit = {
        EloDivider(modifier = Modifier.padding(top = 15.dp))
    }

    /**
     * Divider and header are emitted together: 25 dp above the divider, then the header's own 30
     * dp top and 15 dp bottom padding.
     */
    val publicRoomSuggestionsHeader: @Composable LazyItemScope.() -> Unit = {
        EloDivider(modifier = Modifier.padding(top = 25.dp))
        ListHeaderView(
            headline = stringResource(GroupsR.string.groups_public_room_suggestions_headline),
            paddingValues = PaddingValues(top = 30.dp, bottom = 15.dp)
        )
    }

    /**
     * The 4 dp start padding on the text is the only gap between icon and label.
     */
    val browseRoomOffersButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_global),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = stringResource(GroupsR.string.groups_browse_room_offers),
            modifier = Modifier.padding(start = 4.dp),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Same icon-plus-label layout as the browse button, but without TextAlign, so the label uses
     * default alignment.
     */
    val createBannerButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_readd),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = stringResource(GroupsR.string.groups_create_banner_button),
            modifier = Modifier.padding(start = 4.dp)
        )
    }
}
