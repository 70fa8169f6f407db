/*
 * Keeps two composable lambdas as shared singletons that build the "add language" list entry. The
 * first lambda draws a 24dp add icon and a label with 12dp start padding inside a row. The second
 * passes a clickable modifier and that row content to AbstractItem, so the entry opens the
 * add-language screen when clicked.
 */
package com.obledex.app.feature.settings.ui.languages.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.ui.assets.R

import org.koin.core.context.GlobalContext

internal object ComposableSingletonsLanguagesViewKt {
  // Content of the "add language" row: icon followed by its label.
  internal val `lambda$1631395091`: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.icon_add), null, Modifier.size(24.dp))
    Text(
      stringResource(com.obledex.app.feature.settings.R.string.languages_add_language),
      Modifier.padding(start = 12.dp)
    )
  }

  // List item that opens the "add language" screen when clicked.
  internal val `lambda$1561491966`: @Composable LazyItemScope.() -> Unit = {
    AbstractItem(
      Modifier.clickable(
        onClick = remember {
          {
            // Navigation is looked up at click time, not at composition time. If Koin has not been
            // started, getOrNull returns null and the click does nothing.
            GlobalContext.getOrNull()?.get<EloNavigation>()?.navigate(ScreenName.AddLanguage)
          }
        }
      ),
      `lambda$1631395091`
    )
  }
}
