/*
 * Holds one shared ColumnScope content lambda that renders nothing. It can fill a required content
 * slot when no content is wanted.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsSubscriptionProductKt {
  internal val `lambda$-753895054`: @Composable ColumnScope.() -> Unit = {
    // do nothing
  }
}
