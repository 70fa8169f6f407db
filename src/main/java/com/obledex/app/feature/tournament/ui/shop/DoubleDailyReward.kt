/*
 * Shows a dialog that offers to double a daily reward by watching a rewarded video, or to collect
 * the plain reward. The function returns the state that controls whether the dialog is visible, so
 * a caller opens it by setting that value to true. A second state, showingVideo, marks an ad in
 * progress. While it is set, the buttons fade out, a centered spinner appears and both click
 * handlers ignore taps. Both collect paths hide the dialog and send a CollectDailyReward event to
 * onEvent.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.billing.domain.models.Reward
import com.obledex.app.compose.ui.DialogContent
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloDialog
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.ui.shop.TournamentShopViewModel.Event
import com.obledex.app.feature.tournament.ui.shop.TournamentShopViewModel.Event.CollectDailyReward
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get

@Composable
fun doubleDailyRewardDialog(
    reward: Reward?,
    onEvent: (Event) -> Unit
): MutableState<Boolean> {
    // remember keeps one state object across recompositions, so the instance the caller holds
    // stays the one this dialog reads. It starts hidden.
    val showDialog = remember { mutableStateOf(false) }
    if (showDialog.value) {
        // The scope belongs to this branch of the composition, so hiding the dialog cancels any ad
        // coroutine still running in it.
        val coroutineScope = rememberCoroutineScope()
        // Dismissing only hides the dialog and sends no event, so no reward is collected this way.
        EloDialog(
            onDismissRequest = {
                showDialog.value = false
            }
        ) {
            val advertisementManager = get<AdvertisementManager>()
            // This state is created inside the dialog content, so it starts false again each time
            // the dialog is reopened.
            val showingVideo = remember { mutableStateOf(false) }
            DialogContent(
                title = { Title() },
                description = { Description() },
            ) {
                Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                    // Alpha 0 hides the buttons but keeps their size, so the dialog does not
                    // shrink. The buttons still receive taps, which is why both handlers check
                    // showingVideo.
                    Column(
                        Modifier.fillMaxWidth().alpha(if (showingVideo.value) 0f else 1f),
                        Arrangement.Top,
                        Alignment.CenterHorizontally
                    ) {
                        EloButton(
                            text = stringResource(R.string.tournament_shop_double_daily_reward_positive_button),
                            onClick = onClick@{
                                // This stops a second tap from starting another video while one is
                                // playing.
                                if (showingVideo.value) return@onClick
                                // The flag is set before launching, so taps arriving during the ad
                                // are ignored at once.
                                showingVideo.value = true
                                coroutineScope.launch {
                                    // Only an explicit "watched" result grants the doubled reward
                                    val watched = runCatching {
                                        // A thrown exception becomes null, which counts as not
                                        // watched, just like a false result.
                                        advertisementManager.showRewardedVideo(0)
                                    }.getOrNull() == true
                                    if (watched) {
                                        showDialog.value = false
                                        // Passing true asks for the doubled reward. The dialog is
                                        // already hidden by the time the event is handled.
                                        onEvent(CollectDailyReward(true))
                                    } else {
                                        // After a failed or skipped video the buttons come back,
                                        // so the user can retry or take the plain reward.
                                        showingVideo.value = false
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp)
                        )
                        EloButton(
                            text = stringResource(R.string.tournament_shop_double_daily_reward_negative_button),
                            onClick = onClick@{
                                // Blocked while a video runs, so the plain reward cannot be taken
                                // alongside a pending doubled one.
                                if (showingVideo.value) return@onClick
                                showDialog.value = false
                                // The default argument asks for the reward without doubling.
                                onEvent(CollectDailyReward())
                            },
                            modifier = Modifier.fillMaxWidth().padding(start = 30.dp, top = 12.dp, end = 30.dp),
                            colors = EloButtonDefaults.buttonColors(
                                containerColor = EloTheme.colors.neutralLightColor,
                                contentColor = EloTheme.colors.contentColor,
                            )
                        )
                    }
                    // The spinner is overlaid at the center of the faded buttons and animates in
                    // and out with showingVideo.
                    AnimatedVisibility(
                        visible = showingVideo.value,
                        modifier = Modifier.align(Alignment.Center)
                    ) {
                        Loading()
                    }
                }
            }
        }
    }
    // The same state is returned on every composition, so the caller can keep toggling it.
    return showDialog
}

@Composable
private fun Loading() {
    CircularProgressIndicator()
}

@Composable
private fun Title() {
    Text(
        text = stringResource(R.string.tournament_shop_double_daily_reward_title),
        style = EloTheme.typography.headerPrimary,
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun Description() {
    Text(
        text = stringResource(R.string.tournament_shop_double_daily_reward_description),
        style = EloTheme.typography.body,
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center
    )
}
