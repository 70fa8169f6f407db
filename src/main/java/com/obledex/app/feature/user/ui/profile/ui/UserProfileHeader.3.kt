package com.obledex.app.feature.user.ui.profile.ui

import android.text.format.DateUtils
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.capitalize
import com.obledex.app.core.utils.decapitalize
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState
import com.obledex.app.ui.foundation.R as FoundationR
import org.koin.compose.koinInject
import java.util.Locale

// Shows a loaded user's username, nickname, online state, last activity, about text,
// member-since line and spoken languages.
@OptIn(ExperimentalFoundationApi::class)
@Suppress("DEPRECATION")
@Composable
private fun UserProfileName(loaded: UserProfileState.Loaded, modifier: Modifier = Modifier) {
    val clipboardManager = LocalClipboardManager.current
    val snackbarManager  = koinInject<SnackbarManager>()
    val resources        = LocalContext.current.resources

    // Null when no status is known for this user, which falls through to the offline branch below.
    val onlineStatus = LocalOnlineStatus.current.value[loaded.user.userId]
    val showDetails  = !loaded.user.isDeleted() && !loaded.user.isSuspended()

    // A long press copies the bare username. onClick has no default in combinedClickable, so an
    // empty handler is passed.
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier.combinedClickable(
            onClick = { /* rien */ },
            onLongClick = {
                clipboardManager.setText(
                    AnnotatedString.Builder()
                        .apply { append(loaded.user.username) }
                        .toAnnotatedString()
                )
                snackbarManager.show(resources.getString(R.string.user_profile_copied_username_to_clipboard))
            }
        )
    ) {
        UsernameRow(
            user                = loaded.user,
            title               = loaded.user.title,
            onlineStatus        = onlineStatus,
            style               = EloTheme.typography.subtitle1
        )
    }

    // Deleted or suspended users keep only the username row. Nickname, status, about text,
    // member-since and languages all stay hidden.
    if (!showDetails) return

    Text(
        text = "@${loaded.user.nickname}",
        color = EloTheme.colors.neutralColor,
        style = EloTheme.typography.caption,
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = { /* rien */ },
                onLongClick = {
                    clipboardManager.setText(AnnotatedString.Builder()
                        .apply {
                            // The copied text keeps the "@" prefix so it matches what is
                            // displayed.
                            append("@")
                            append(loaded.user.nickname)
                        }
                        .toAnnotatedString())
                    snackbarManager.show(resources.getString(R.string.user_profile_copied_nickname_to_clipboard))
                })
    )

    val buildConfig = koinInject<EloBuildConfig>()
    // Dans l'app live, l'info "client" n'est visible que pour les Team/Mentor
    val clientLabel = loaded.user.client?.takeIf {
        // Outside the live app the client is always shown. In the live app only TeamMember and
        // Mentor viewers see it.
        !buildConfig.isLiveApp ||
                loaded.actor.role == UserRole.TeamMember ||
                loaded.actor.role == UserRole.Mentor
    }

    if (onlineStatus is OnlineStatus.Online) {
        Text(
            text = buildString {
                append(stringResource(FoundationR.string.user_item_is_online))
                clientLabel?.let { append(" ($it)") }
            },
            color = EloTheme.colors.onlineColor,
            fontWeight = FontWeight.Bold,
            style = EloTheme.typography.caption,
            modifier = Modifier.padding(top = 2.dp)
        )
    } else { // Offline (ou statut inconnu)
        // Takes the latest known activity time. A missing value counts as 0, so it never wins. The
        // last entry caps the age at 180 days (6 × 30): a user idle for two years still shows
        // about six months ago.
        val timestamp = listOf(
            onlineStatus?.timestamp ?: 0L,
            loaded.user.lastActivityDate?.time ?: 0L,
            loaded.user.lastLoginDate?.time ?: 0L,
            loaded.user.creationDate?.time ?: 0L,
            EloClock.currentTimeMillis() - 6 * 30 * DateUtils.DAY_IN_MILLIS
        ).max()

        val relativeTime = EloClock.currentTimeMillis().let { nowMs ->
            val diff = nowMs - timestamp
            // Anything up to 60 000 ms shows "just now". A timestamp ahead of the clock gives a
            // negative diff, so it lands here too.
            if (diff <= DateUtils.MINUTE_IN_MILLIS) {
                stringResource(FoundationR.string.just_now)
            } else {
                // Minute resolution with abbreviated units. Decapitalized because the text is
                // placed inside the "last online" sentence.
                DateUtils.getRelativeTimeSpanString(
                    timestamp, nowMs,
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                ).decapitalize(Locale.getDefault())
            }
        }

        Text(
            text = buildString {
                append(stringResource(R.string.user_profile_last_online, relativeTime))
                clientLabel?.let { append(" ($it)") }
            },
            color = EloTheme.colors.warningColor,
            style = EloTheme.typography.caption,
            modifier = Modifier.padding(top = 2.dp)
        )
    }

    loaded.user.normalizedAboutMe?.let {
        Text(
            text = it,
            modifier = Modifier.padding(vertical = 6.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.caption
        )
    }

    UserProfileMemberSince(loaded.user)

    // Affichage des langues : seulement si plusieurs ou si la langue par défaut diffère de celle de l'acteur
    val showLanguages = loaded.actor.defaultLanguage != loaded.user.defaultLanguage ||
            loaded.actor.languages.size > 1 ||
            loaded.user.languages.size > 1
    // The viewer's own language count also counts, so a multilingual viewer sees this line even
    // for a single-language user.
    if (showLanguages) {
        val defaultLocale = Locale.getDefault()
        Text(
            text = stringResource(
                R.string.user_profile_speaks,
                loaded.languages.joinToString {
                    // Names are shown in the device locale and capitalized, since some locales
                    // return them in lowercase.
                    it.locale.getDisplayLanguage(defaultLocale).capitalize(defaultLocale)
                }
            ),
            color = EloTheme.colors.neutralColor,
            style = EloTheme.typography.caption,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
