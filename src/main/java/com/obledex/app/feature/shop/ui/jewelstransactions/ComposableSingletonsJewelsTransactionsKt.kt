/*
 * Holds one shared composable list item that shows the jewels transactions headline as a
 * full-width, centered subtitle with vertical padding.
 */
package com.obledex.app.feature.shop.ui.jewelstransactions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R

/**
 * Being an object, its lambda field is created once and the same instance is handed to every
 * caller that uses it.
 */
object ComposableSingletonsJewelsTransactionsKt {

  // Centered headline shown as the first item of the transactions list.
  internal val lambda2001884214: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = stringResource(R.string.jewels_transactions_headline),
      modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 12.dp),
      textAlign = TextAlign.Center,
      style = EloTheme.typography.subtitle1,
    )
  }
}
