/*
 * Holds fixed composable lambdas for the play-with-friends screen: three plain headlines, a
 * placeholder image that fills its Box, three centred section headers for lazy lists and a padded
 * divider. Each is a val in an object, so every access returns the same lambda instance instead of
 * building a new one.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.gamestart.R
import com.obledex.app.ui.assets.AssetUris

internal object ComposableSingletonsPlayWithFriendsViewKt {

  /**
   * JvmName only sets the getter name seen from the JVM side; Kotlin callers still use the
   * property name.
   */
  @get:JvmName("getLambda\$1643265827\$gamestart_release")
  internal val roomsHeadline: @Composable () -> Unit = {
    Text(
      text = stringResource(id = R.string.play_with_rooms_headline),
    )
  }

  /**
   * The BoxScope receiver means this can only be passed as content that runs inside a Box, where
   * fillMaxSize stretches the image over the whole box.
   */
  @get:JvmName("getLambda\$784657980\$gamestart_release")
  internal val playWithButtonImage: @Composable (BoxScope.() -> Unit) = {
    EloImage(
      AssetUris.placeholders.groupsDefault,
      Modifier.fillMaxSize(),
    )
  }

  /**
   * The LazyItemScope receiver makes this usable as item content in a lazy list. The three section
   * headers share the same modifier, alignment, colour and style, so a change made to only one
   * makes that section look different from the others.
   */
  @get:JvmName("getLambda\$1630783629\$gamestart_release")
  internal val recentsSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
    Text(
      text = stringResource(id = R.string.play_with_friends_recents_section_header),
      modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 7.dp),
      textAlign = TextAlign.Center,
      color = EloTheme.colors.contentColor,
      style = EloTheme.typography.subtitle1,
    )
  }

  @get:JvmName("getLambda\$1345647726\$gamestart_release")
  internal val friendsSectionHeader: @Composable (LazyItemScope.() -> Unit) = {
    Text(
      text = stringResource(id = R.string.play_with_friends_friens_section_header),
      modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 7.dp),
      textAlign = TextAlign.Center,
      color = EloTheme.colors.contentColor,
      style = EloTheme.typography.subtitle1,
    )
  }

  @get:JvmName("getLambda\$1060511823\$gamestart_release")
  internal val lastGamePartnersHeader: @Composable (LazyItemScope.() -> Unit) = {
    Text(
      text = stringResource(id = R.string.play_with_friends_last_game_partners),
      modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 7.dp),
      textAlign = TextAlign.Center,
      color = EloTheme.colors.contentColor,
      style = EloTheme.typography.subtitle1,
    )
  }

  /**
   * The 14.dp top gap equals the 7.dp above plus the 7.dp below that each section header carries.
   */
  @get:JvmName("getLambda\$775375920\$gamestart_release")
  internal val divider: @Composable (LazyItemScope.() -> Unit) = {
    EloDivider(Modifier.padding(top = 14.dp))
  }

  /**
   * The headlines set no style or colour, so Material Text takes them from the surrounding
   * composition.
   */
  @get:JvmName("getLambda\$2018762470\$gamestart_release")
  internal val invitationHeadline: @Composable () -> Unit = {
    Text(
      text = stringResource(id = com.obledex.app.feature.gamestart.R.string.play_with_invitation_headline),
    )
  }

  @get:JvmName("getLambda\$-1123460415\$gamestart_release")
  internal val matchOfferHeadline: @Composable () -> Unit = {
    Text(
      text = stringResource(id = com.obledex.app.feature.gamestart.R.string.play_with_friends_match_offer_headline),
    )
  }
}
