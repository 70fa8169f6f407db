/*
 * Shows a 72dp in-app banner for a pool match, drawn from a PoolMatchNotificationState, and turns
 * taps into bloc events or navigation. Taps on the view run the click handler set in init, which
 * reads the bloc's current state to choose between joining, creating a match, or opening the
 * subscription screen. Content redraws on each new state, and an effect keyed on the state calls
 * onFinish once the state is Error or MatchCreated. Touch listeners are kept in a list so that
 * each registered one sees every touch event.
 */
package com.obledex.app.notifications.poolmatch

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.PoolMatchReward
import com.obledex.app.business.notifications.poolmatch.PoolMatchNotificationEvent
import com.obledex.app.business.notifications.poolmatch.PoolMatchNotificationState
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.legacy.R
import org.koin.core.context.GlobalContext

/**
 * A Compose-backed view whose state type is PoolMatchNotificationState; the owner should assign
 * onFinish, because the view reports the end of its flow only through that callback.
 */
class PoolMatchNotificationView(context: Context) :
    AbstractBlocComposeView<PoolMatchNotificationState, Any>(context) {

    /**
     * Grows by one on each non-null setOnTouchListener call and is emptied by a null call, so
     * listeners pile up until cleared.
     */
    private val onTouchListeners: MutableList<View.OnTouchListener> = mutableListOf()
    private var onClickListener: View.OnClickListener? = null
    /**
     * Receives the error for an Error state, or null when a match is created or when the user
     * leaves for the subscription screen; the default does nothing.
     */
    var onFinish: (Throwable?) -> Unit = {}

    init {
        // The handler reads the bloc's state at tap time rather than the last composed state, and
        // does nothing if there is no bloc or no state.
        setOnClickListener {
            val state = bloc?.currentState

            // Only a JoinFailed state can set this; every other state yields false.
            val showPremiumBanner = (state as? PoolMatchNotificationState.JoinFailed)
                ?.showPremiumBanner ?: false

            // An Offer tap asks to join; a JoinFailed tap either leads to the subscription screen
            // or asks to create a match; taps in any other state, such as Joining, are ignored.
            if (state is PoolMatchNotificationState.Offer) {
                onEvent(PoolMatchNotificationEvent.Join)
            } else {
                if (state is PoolMatchNotificationState.JoinFailed) {
                    if (showPremiumBanner) {
                        // onFinish runs before navigating, so the owner is told the banner is done
                        // even if no navigator can be resolved.
                        onFinish(null)
                        // If Koin has not been started or no navigator is resolved, the chained
                        // safe calls skip navigation silently.
                        GlobalContext.getOrNull()?.get<EloNavigation>()
                            ?.navigate(ScreenName.Subscription)
                    } else {
                        onEvent(PoolMatchNotificationEvent.CreateMatch)
                    }
                }
            }
        }
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        // The view itself holds only the latest listener, while the list keeps every one passed
        // in.
        super.setOnTouchListener(l)
        if (l == null) {
            onTouchListeners.clear()
        } else {
            onTouchListeners.add(l)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // Keeps the latest listener alongside the one the view holds.
        onClickListener = l
    }

    // Every registered touch listener sees the event, not only the last one set.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onTouchListeners.forEach {
            // Each listener's return value is ignored, so none of them can consume the event;
            // super still decides the result.
            it.onTouch(this, ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    @Composable
    override fun Content(state: PoolMatchNotificationState) {
        EloTheme {
            val typography = EloTheme.typography
            val eloColors = EloTheme.colors

            // Same rule as in the click handler, so the premium look and the tap action stay in
            // step.
            val showPremiumBanner = (state as? PoolMatchNotificationState.JoinFailed)
                ?.showPremiumBanner ?: false

            // This runs as an effect keyed on the state, so it runs once per new state and not
            // on every recomposition.
            LaunchedEffect(state) {
                if (state is PoolMatchNotificationState.Error) {
                    onFinish(state.error)
                }

                if (state is PoolMatchNotificationState.MatchCreated) {
                    onFinish(null)
                }
            }

            // The fixed 72dp height leaves room for the 60dp avatar or icon, centred vertically by
            // the Row.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(72.dp)
            ) {

                // The premium case draws a gradient with a 2dp white border rounded at 18dp in
                // place of the game package art.
                if (showPremiumBanner) {
                    Box(Modifier
                        .fillMaxSize()
                        .background(eloColors.premiumGradient)
                        .border(width = 2.dp, Color.White, shape = RoundedCornerShape(18.dp))
                    )
                } else {
                    // Every state carries poolMatch, since it is read here without a type check.
                    GamePackageBackground(
                        gamePackage = state.poolMatch.gamePackage,
                        modifier = Modifier.fillMaxSize()
                    )
                }

                Row(
                    Modifier.fillMaxHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // An open or in-progress join shows who created the match; every other state,
                    // including CreatingMatch, Error and MatchCreated, falls through to the
                    // failed-join layout below.
                    if (state is PoolMatchNotificationState.Offer ||
                        state is PoolMatchNotificationState.Joining
                     ) {

                        UserAvatar(
                            state.poolMatch.creatorUser,
                            modifier = Modifier
                                .padding(start = 9.dp)
                                .size(60.dp)
                        )

                        // weight(1f) lets the text take the space left between the avatar and the
                        // optional reward, pushing the reward to the row's end.
                        Column(
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            UsernameRow(
                                user = state.poolMatch.creatorUser,
                                gradientUsername = state.poolMatch.creatorTitle,
                                showTitle = true,
                                textColor = Color.White
                            )
                            val challengeName = state.poolMatch.gamePackage.name
                            // The subline is filled in with the game package name as its format
                            // argument.
                            Text(
                                text = stringResource(
                                    R.string.pool_party_notification_subline,
                                    challengeName
                                ),
                                color = Color.White,
                                style = typography.caption
                            )

                            Text(
                                text = stringResource(R.string.pool_party_notification_tap_info_join),
                                color = Color.White.copy(0.5f),
                                style = typography.overline
                            )
                        }

                        // The reward is drawn only when the pool match has one and the premium
                        // banner is off.
                        state.poolMatch.reward?.let { reward ->
                            if (!showPremiumBanner) {
                                PoolMatchReward(
                                    reward = reward,
                                    modifier = Modifier.padding(start = 2.dp, end = 6.dp)
                                )
                            }
                        }

                    } else {

                        // The game icon is left out on the premium banner, so the text moves
                        // closer to the edge.
                        if (!showPremiumBanner) {
                            GameIcon(
                                iconUrl = state.poolMatch.gamePackage.iconUrl,
                                modifier = Modifier
                                    .padding(start = 9.dp)
                                    .size(60.dp)
                            )
                        }

                        // With the icon gone, the text starts at 20dp; with it, the text follows
                        // 9dp padding, the 60dp icon and then 12dp.
                        Column(
                            modifier = Modifier.padding(start = if (showPremiumBanner) 20.dp else 12.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = stringResource(R.string.pool_party_notification_headline_failed),
                                color = if (showPremiumBanner) {
                                    eloColors.premiumContentColor
                                } else {
                                    Color.White
                                },
                                style = typography.subtitle1
                            )
                            // The subline and tap hint switch to their premium wording together
                            // with the premium colour.
                            Text(
                                text = stringResource(
                                    if (showPremiumBanner) {
                                        R.string.pool_party_notification_subline_failed_elo_plus
                                    } else {
                                        R.string.pool_party_notification_subline_failed
                                    }
                                ),
                                color = if (showPremiumBanner) {
                                    eloColors.premiumContentColor
                                } else {
                                    Color.White
                                },
                                style = typography.caption
                            )
                            Text(
                                text = stringResource(
                                    if (showPremiumBanner) {
                                        R.string.pool_party_notification_tap_info_failed_elo_plus
                                    } else {
                                        R.string.pool_party_notification_tap_info_failed
                                    }
                                ),
                                color = if (showPremiumBanner) {
                                    eloColors.premiumContentColor
                                } else {
                                    Color.White
                                }.copy(0.5f),
                                style = typography.overline
                            )
                        }
                    }
                }

                // Visible only while a match is being created or joined, fading in and out as the
                // state changes.
                AnimatedVisibility(
                    visible = state is PoolMatchNotificationState.CreatingMatch ||
                            state is PoolMatchNotificationState.Joining,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {

                }
            }
        }
    }
}
