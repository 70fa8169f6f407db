/*
 * Renders an actor's profile screen from the state of an ActorProfileBloc. ActorProfile finds the
 * bloc, sends Start when it enters composition and Stop when it leaves, and shows a loading
 * indicator until the state is Loaded. ActorList then lays out the loaded data as a lazy column:
 * header, name, one banner, optional achievement, heart, statistic and match sections, and a
 * footer. Most user actions in the list go back to the bloc as ActorProfileEvent values through
 * the shared onEvent callback, while the email banner navigates directly.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.heartcounter.HorizontalHeartCounter
import com.obledex.app.compose.ui.imageupload.showPictureOptions
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.settings.AccountEditAction
import com.obledex.app.feature.user.actor.profile.bloc.ActorProfileBloc
import com.obledex.app.feature.user.actor.profile.bloc.ActorProfileEvent
import com.obledex.app.feature.user.actor.profile.bloc.ActorProfileState
import com.obledex.app.feature.user.domain.model.ActorProfileBanner
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.profile.ui.UserTournamentPuzzleAchievements
import com.obledex.app.feature.user.ui.profile.ui.UserTournamentTrophies

import kotlin.random.Random
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun ActorProfile() {
  val parameters = emptyArray<Any?>()
  // Navigation comes from Koin's root scope and is read here both for the fallback view model and
  // for the error message below.
  val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
  val current = LocalViewModel.current
  // Resolve the bloc from the local view model or from the current screen's view model
  val bloc = remember(parameters) {
    // A view model from LocalViewModel takes precedence, and the current screen's view model is
    // used only when that is null.
    val viewModel = current
      ?: navigation.navigatorController.state.value.currentScreen?.viewModel
    // If neither source gives a view model, this throws IllegalArgumentException naming the
    // current screen.
    requireNotNull(viewModel) { "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}" }

    // A bloc is used as it is; any other view model is cast to NavigationViewModel, which throws
    // ClassCastException for other types, and is asked for the bloc by class with the empty
    // parameter array.
    when (viewModel) {
      is ActorProfileBloc -> viewModel
      else -> (viewModel as NavigationViewModel).getViewModel(ActorProfileBloc::class, *parameters)
    }
  }
  // Starting from bloc.currentState lets the first composition render the bloc's present state
  // without waiting for an emission.
  val state = bloc.collectAsState(bloc.currentState)
  // The bound reference is remembered per bloc, so the same callback instance is passed down while
  // the bloc is unchanged.
  val onEvent = remember(bloc) { bloc::add }

  // The Unit key makes the effect run once per entry into composition, so recompositions never
  // resend Start, and Stop is sent only on disposal.
  DisposableEffect(Unit) {
    onEvent(ActorProfileEvent.Start)
    onDispose {
      onEvent(ActorProfileEvent.Stop)
    }
  }

  when (val currentState = state.value) {
    is ActorProfileState.Loading -> Loading()
    is ActorProfileState.Loaded -> ActorList(currentState, Modifier.fillMaxSize(), onEvent)
  }
}

@Composable
private fun ActorList(loaded: ActorProfileState.Loaded, modifier: Modifier = Modifier, onEvent: (ActorProfileEvent) -> Unit) {
  // The banner is chosen once per loaded value and reused across recompositions of the list.
  val banner = remember(loaded) {
    // EloPlus is always a candidate, so the list has at least one entry and the modulo below never
    // divides by zero.
    val atUserBanner = mutableListOf(ActorProfileBanner.EloPlus)

    val mailAddress = loaded.mailAddress
    // The account warning needs both a problem address (null, blank, unverified or hard-bounced)
    // and a scoring total of at least 25. A null statistic counts as 0, so no warning is added
    // then. For example, an unverified address with a total of 30 adds it, and a total of 24 does
    // not.
    if ((mailAddress?.address.isNullOrBlank() || mailAddress?.verified == false || mailAddress?.hardBounce == true) && (loaded.scoringStatistic?.total ?: 0) >= 25) {
      atUserBanner.add(ActorProfileBanner.UnsafeAccount)
    }

    // The picture prompt applies to non-newbies, or to newbies whose account is older than 7 days.
    // A null creation date counts as time 0, so that age always exceeds 7 days.
    if (loaded.user.experienceLevel != UserExperienceLevel.Newbie || (EloClock.currentTimeMillis() - (loaded.user.creationDate?.time ?: 0L)).milliseconds > 7.days) {
      if (DefaultAvatarUrls.isDefaultAvatarUrl(loaded.user.avatarURL)) {
        atUserBanner.add(ActorProfileBanner.SetProfilePicture)
      }
    }

    // BannerItem is fixed at 0, 1 or 2 for the process. With two candidates and BannerItem 2, the
    // index is 2 % 2 = 0, so EloPlus is shown. With three candidates the same value selects
    // SetProfilePicture.
    atUserBanner[BannerItem % atUserBanner.size]
  }
  val padding = PaddingValues(bottom = 20.dp)

  LazyColumn(modifier, contentPadding = padding) {
    item(key = "header") {
      ActorProfileHeader(loaded, Modifier.fillMaxWidth(), onEvent)
    }
    item(key = "name_and_statement") {
      ActorProfileNameAndStatement(loaded, Modifier.fillMaxWidth(), onEvent)
    }
    item(key = "banner") {
      val navigation = koinInject<EloNavigation>()

      when (banner) {
        ActorProfileBanner.EloPlus -> ActorPremiumBanner(loaded.user.premium, loaded.eloPlusAccessStatus, Modifier.fillMaxWidth()) {
          onEvent.invoke(ActorProfileEvent.PremiumBannerClicked)
        }

        ActorProfileBanner.UnsafeAccount -> ActorEmailAddressBanner(loaded.mailAddress, Modifier.fillMaxWidth()) {
          navigation.navigate(ScreenName.AccountEdit, AccountEditAction.EditEmailAddress)
        }

        ActorProfileBanner.SetProfilePicture -> {
          // The returned flag opens the picture dialog when set to true, and the dialog's result
          // is forwarded to the bloc as EditProfilePicture.
          val openDialog = showPictureOptions(false) {
            onEvent.invoke(ActorProfileEvent.EditProfilePicture(it))
          }
          ActorProfileUploadProfilePicture(Modifier.fillMaxWidth()) {
            openDialog.value = true
          }
        }
      }
    }

    if (loaded.latestTournamentAchievements.puzzles.isNotEmpty()) {
      item {
        EloDivider()
        UserTournamentPuzzleAchievements(loaded.user, loaded.latestTournamentAchievements.puzzles, Modifier.padding(vertical = 12.dp))
      }
    }
    // Hearts are shown inside the trophy section when trophies exist, and otherwise in their own
    // divided section, so the count appears at most once.
    if (loaded.latestTournamentAchievements.tournaments.isNotEmpty()) {
      item(key = "tournament_achievements") {
        EloDivider()
        UserTournamentTrophies(loaded.user, loaded.latestTournamentAchievements.tournaments, Modifier.padding(top = 20.dp))
        if (loaded.heartCount > 0) {
          ActorHeartCount(loaded.heartCount, Modifier.fillMaxWidth().padding(top = 20.dp))
        }
        EloDivider(Modifier.padding(top = 20.dp))
      }
    } else if (loaded.heartCount > 0) {
      item(key = "heart_count") {
        EloDivider()
        ActorHeartCount(loaded.heartCount, Modifier.fillMaxWidth().padding(vertical = 20.dp))
        EloDivider()
      }
    }

    // The local copy allows a smart cast to non-null for use inside the item lambdas.
    val scoringStatistic = loaded.scoringStatistic
    if (scoringStatistic != null) {
      item(key = "scoring_statistic") {
        UserScoringStatistic(loaded.user, true, scoringStatistic)
      }
      item(key = "rankings_button") {
        val text = stringResource(R.string.user_profile_statistics)
        TextButton(text) {
          onEvent(ActorProfileEvent.ShowStatistics)
        }
      }
      item {
        EloDivider()
      }
      item(key = "comparison_statistic") {
        ComparisonStatistic(loaded.user, scoringStatistic, Modifier.fillMaxWidth())
      }
    }

    if (loaded.activeMatches > 0) {
      item(key = "active_matches") {
        // activeMatches serves both as the quantity that selects the plural form and as the number
        // formatted into it.
        val text = LocalContext.current.resources.getQuantityString(R.plurals.user_profile_running_matches, loaded.activeMatches, loaded.activeMatches)
        TextButton(text) {
          onEvent(ActorProfileEvent.ShowOpenGames)
        }
      }
    }
    item {
      EloDivider()
    }
    item(key = "footer") {
      ActorFooter(loaded.user, loaded.invitedBy, loaded.invited, loaded.actorLink, Modifier.fillMaxWidth())
    }
  }
}

@Composable
private fun TextButton(
  text: String,
  onClick: () -> Unit
) {
  // The button is centered across the full width with 15dp of vertical padding and uses the
  // theme's secondary color.
  Box(Modifier.fillMaxWidth().padding(vertical = 15.dp), contentAlignment = Alignment.Center) {
    EloTextButton(onClick, text, EloTheme.colors.secondaryColor)
  }
}

@Composable
private fun ActorHeartCount(
  heartCount: Int,
  modifier: Modifier = Modifier
) {
  val navigation = koinInject<EloNavigation>()
  Row(
    modifier = modifier.clickable(enabled = false) {
      navigation.navigate(ScreenName.Hearts)
    },
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    // The counter and the caption sit side by side, with 30dp margins at the outer edges and 12dp
    // between them.
    HorizontalHeartCounter(heartCount, Modifier.padding(start = 30.dp))
    Text(
      stringResource(R.string.actor_profile_heart_count_info),
      Modifier.padding(start = 12.dp, end = 30.dp),
      color = EloTheme.colors.contentColor,
      style = EloTheme.typography.caption
    )
  }
}

// Random offset used to pick which of the available banners is shown
private val BannerItem = Random.nextInt(3)
