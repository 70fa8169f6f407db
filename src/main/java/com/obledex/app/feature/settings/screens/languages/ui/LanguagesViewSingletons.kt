/*
 * Supplies two composable lambdas for the languages settings screen. The first draws an add icon,
 * 24 dp square, followed by the "add language" label with 12 dp start padding. The second passes
 * the first to AbstractItem, together with a clickable modifier that navigates to the AddLanguage
 * screen.
 */
package com.obledex.app.feature.settings.screens.languages.ui

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.unit.dp
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.settings.R
import com.obledex.app.ui.assets.R as AssetsR
import org.koin.core.context.GlobalContext

/**
 * Each lambda is an object property, so it is created once and the same instance is reused on
 * every composition.
 */
object LanguagesViewSingletons {

    // Row content of the "add language" item
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(AssetsR.drawable.icon_add),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Text(
            text = stringResource(R.string.languages_add_language),
            modifier = Modifier.padding(start = 12.dp),
        )
    }

    // List item that opens the "add language" screen when clicked
    internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
        AbstractItem(
            Modifier.clickable {
                // Navigation is looked up through Koin's global context when the click happens. If
                // no Koin application has started, getOrNull returns null and the safe calls turn
                // the click into a no-op.
                GlobalContext.getOrNull()?.get<EloNavigation>()?.navigate(ScreenName.AddLanguage)
            },
            lambda_1,
        )
    }

}
