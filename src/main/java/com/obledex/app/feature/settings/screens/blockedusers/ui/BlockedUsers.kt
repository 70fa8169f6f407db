/*
 * Shows the blocked-users settings screen as a centred headline above a list, a loading indicator
 * or an empty state, chosen from the bloc's current state. BlockedUsers finds the bloc once and
 * collects its state. Loaded builds one UserItem row per blocked user. A click on a row or its
 * active unblock button sends an ItemClicked event to the bloc. The row then redraws from the next
 * state it emits, switching to a check mark once isUnblocked is true.
 */
package com.obledex.app.feature.settings.screens.blockedusers.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.utils.asRelativeTimeSpanString
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUserItem
import com.obledex.app.feature.settings.screens.blockedusers.bloc.BlockedUsersBloc
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersEvent
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersState
import com.obledex.app.ui.assets.R as AssetsR
import org.koin.core.context.GlobalContext

@Composable
fun BlockedUsers() {
  // The empty array is both the remember key and the spread argument list, so getViewModel
  // receives no extra arguments.
  val params = emptyArray<Any?>()
  val navigation = GlobalContext.get().get<EloNavigation>()
  val localViewModel = LocalViewModel.current
  // Use the local view model, or the current screen's one, either directly or as a provider of the bloc
  val bloc = remember(params) {
    // The composition-local view model wins; only when it is null does the code fall back to the
    // view model of the navigator's current screen.
    val viewModel = localViewModel
      ?: navigation.navigatorController.state.value.currentScreen?.viewModel
    // When neither source gives a view model, this throws IllegalArgumentException, and the
    // message names the current screen, or null if there is none.
    requireNotNull(viewModel) {
      "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
    }
    // A view model that is itself the bloc is used as is. Any other value is cast to
    // NavigationViewModel, and that cast throws if it is neither.
    if (viewModel is BlockedUsersBloc) {
      viewModel
    } else {
      (viewModel as NavigationViewModel).getViewModel(BlockedUsersBloc::class, *params)
    }
  }
  // Seeding with currentState lets the first frame draw the bloc's present state instead of
  // waiting for an emission.
  val state = bloc.collectAsState(bloc.currentState).value

  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {

    Text(
      text = stringResource(R.string.blocked_users_headline),
      modifier = Modifier
        .padding(start = 15.dp, top = 30.dp, end = 15.dp, bottom = 15.dp)
        .fillMaxWidth(),
      style = EloTheme.typography.subtitle1,
      color = EloTheme.colors.contentColor,
      textAlign = TextAlign.Center,
    )

    // States not listed here fall to the else branch, which leaves only the headline on screen.
    when (state) {
      is BlockedUsersState.Loaded -> {
        Loaded(
          bloc,
          state = state,
          modifier = Modifier.weight(1f),
        )
      }
      BlockedUsersState.Loading -> {
        Loading(
          Modifier.weight(1f),
        )
      }
      BlockedUsersState.Empty -> {
        EmptyStateView(
          title = stringResource(R.string.blocked_users_empty_state_headline),
          null,
          emptyStateUri = EloEmptyStateUris.empty,
        )
      }
      else -> {}
    }
  }
}

@Composable
private fun Loaded(
  bloc: BlockedUsersBloc,
  state: BlockedUsersState.Loaded,
  modifier: Modifier = Modifier,
) {
  LazyColumn(
    modifier = modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(6.dp),
  ) {
    state.userItems.forEach { item ->
      item(key = item.id.toString()) {
        UserItem(
          item = item,
          onClick = {
            bloc.add(BlockedUsersEvent.ItemClicked(item))
          }
        )
      }
    }
  }
}

@Composable
internal fun UserItem(
  item: BlockedUserItem,
  modifier: Modifier = Modifier,
  onClick: () -> Unit,
) {
  val colors = EloTheme.colors

  Row(
    modifier = modifier
      .clickable(
        onClick = onClick,
      ),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Avatar(
      avatarUrl = item.user.avatarURL,
      modifier = Modifier
        .padding(
          start = 12.dp,
          top = 6.dp,
          bottom = 6.dp,
        )
        .size(38.dp),
    )

    Column(
      modifier = Modifier
        .weight(1f)
        .padding(start = 12.dp),
    ) {
      Text(
        text = item.displayName,
        style = EloTheme.typography.subtitle2,
        color = colors.contentColor,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )

      // The context is needed to format the block timestamp as a relative time span.
      val context = LocalContext.current

      // An unblocked user shows a success caption in the primary colour. Otherwise the caption
      // shows the relative block time in the neutral dark colour.
      Text(
        text = when (item.isUnblocked) {
          true -> stringResource(R.string.blocked_users_successfully_unblocked)
          else -> stringResource(
            R.string.blocked_users_blocked,
            item.timestamp.asRelativeTimeSpanString(context),
          )
        },
        style = EloTheme.typography.caption,
        color = when (item.isUnblocked) {
          true -> colors.primaryColor
          else -> colors.neutralDarkColor
        },
      )
    }

    // Crossfade animates between the active unblock button and the disabled one with a check mark
    // each time isUnblocked flips.
    Crossfade(
      targetState = item.isUnblocked,
      label = "BlockAction",
      modifier = Modifier
        .padding(horizontal = 12.dp)
    ) { isUnblocked ->
      when (isUnblocked) {
        true -> Box(
          contentAlignment = Alignment.TopStart,
        ) {
          // The disabled button keeps the same label, and the check icon is drawn over its end
          // edge inside the Box. The row itself stays clickable and still sends ItemClicked.
          EloTextButton(
            onClick = { /* no action */ },
            title = stringResource(R.string.blocked_users_unblock),
            containerColor = Color.Transparent,
            enabled = false,
          )

          Icon(
            painter = painterResource(AssetsR.drawable.icon_check),
            contentDescription = null,
            modifier = Modifier
              .align(Alignment.CenterEnd)
              .size(18.dp),
            tint = colors.primaryColor,
          )
        }
        else -> EloTextButton(
          onClick = onClick,
          title = stringResource(R.string.blocked_users_unblock),
          containerColor = colors.secondaryColor,
          isLoading = item.isBusy,
        )
      }
    }
  }
}
