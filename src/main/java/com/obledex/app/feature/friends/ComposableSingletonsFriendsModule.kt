/*
 * Stores each friends screen's composable content once, as a single function object that
 * FriendsModule's view controllers call.
 */
package com.obledex.app.feature.friends

import androidx.compose.runtime.Composable
import com.obledex.app.feature.friends.ui.friends.Friends
import com.obledex.app.feature.friends.ui.search.FriendsSearch

/**
 * Screen contents shown by the friends view controllers.
 */
internal object ComposableSingletonsFriendsModule {
  /**
   * The same lambda instance is reused every time the Friends screen is built.
   */
  internal val friendsContent: @Composable () -> Unit = {
    Friends()
  }

  internal val friendsSearchContent: @Composable () -> Unit = {
    FriendsSearch()
  }
}
