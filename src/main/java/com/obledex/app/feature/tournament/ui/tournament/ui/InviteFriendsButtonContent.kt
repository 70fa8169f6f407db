/*
 * Draws a full-width, 48 dp button labelled with the invite-friends string. Tapping it runs
 * InviteFriendsClick, which opens the share screen for this tournament.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.domain.models.Tournament

private class InviteFriendsButtonContent(
    private val navigator: EloNavigation,
    private val tournament: Tournament,
) {

    @Composable
    operator fun invoke() {
        EloButton(
            text = stringResource(R.string.tournament_invite_friends),
            onClick = InviteFriendsClick(
                navigator = navigator,
                tournament = tournament,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
        )
    }
}
