/*
 * Stores composable lambdas as properties of singleton objects, so each is created once and every
 * caller shares the same instance. The footer holder supplies the content for a row-scoped
 * share-invitation button: an 18 dp share icon, then its localized label inset by 4 dp. The
 * profile-view holder supplies four lazy-list item bodies, and each one draws only a divider.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.ui.assets.R

/**
 * The icon has no content description, so the text label is what accessibility services announce
 * for this content.
 */
object ComposableSingletonsUserProfileFooterKt {
    // Content of the share invitation link button: share icon followed by its label.
    internal val `lambda$731352550`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.icon_share),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Text(
            text = stringResource(id = com.obledex.app.feature.user.R.string.user_profile_share_invitation_link),
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}

/**
 * All four entries have identical bodies and differ only in name, so any of them emits one divider
 * item in a lazy list.
 */
object ComposableSingletonsUserProfileViewKt {
    internal val `lambda$-2042075005`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }

    internal val `lambda$-1857630804`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }

    internal val `lambda$1549298955`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }

    internal val `lambda$-1114813656`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }
}
