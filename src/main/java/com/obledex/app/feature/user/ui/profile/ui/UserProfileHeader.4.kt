package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.formatElapsedTime
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.user.R
import kotlin.time.DurationUnit
import kotlin.time.toDuration

// Renders the "member since" line of the user profile header.
@Composable
private fun UserProfileMemberSince(user: User, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Read at composition, so the text only changes when this recomposes.
    val currentTime = EloClock.currentTimeMillis()

    // A missing creation date falls back to the current time, giving zero elapsed time, so the
    // user shows as new. A future creation date gives a negative duration and also shows as new.
    val textContent = (currentTime - ((user.creationDate?.time) ?: currentTime))
        .toDuration(DurationUnit.MILLISECONDS).let { duration ->
            if (duration.inWholeDays < 2) {
                stringResource(R.string.user_profile_footer_headline_new_to_elo, user.username)
            } else {
                stringResource(R.string.user_profile_member_since_header, context.formatElapsedTime(duration, TimeResolution.Days))
            }
        }
    Text(text = textContent, modifier = modifier, style = EloTheme.typography.caption, color = EloTheme.colors.neutralColor)
}
