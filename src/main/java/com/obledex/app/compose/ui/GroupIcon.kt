/*
 * Renders a group's icon. The Group overload uses the group's own image URL, then a bundled icon
 * for the Lobby or Newbie public types, and only when neither exists falls back to a two-by-two
 * grid of member avatars. That grid takes its data from a GroupIconLoader resolved through Koin.
 * It reads the cached value synchronously first and loads in a LaunchedEffect only on a cache
 * miss, showing placeholder avatars until data arrives. The URL overload builds a Coil request
 * clipped to EloShapes.group.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import coil.transform.Transformation
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.ui.assets.R
import java.util.Date
import org.koin.core.context.GlobalContext

/**
 * Data resolved for the avatar grid, with avatars kept in the order the grid slots consume them.
 */
data class GroupIcon(
    val avatars: List<Avatar>,
    val gameIcon: String? = null,
    val updateDate: Date?
) {
    data class Avatar(
        val userId: String,
        val url: String?
    )

    /**
     * Yields null for an out-of-range index or a missing url, which lets each slot fall back to
     * the placeholder avatar.
     */
    fun avatarUrl(index: Int): String? = avatars.getOrNull(index)?.url
}

/**
 * Resolved from the global Koin container on first access, so Koin must be started before any
 * avatar grid composes.
 */
private val localGroupIconLoader: GroupIconLoader by lazy { GlobalContext.get().get() }

@Composable
fun GroupIcon(group: Group, modifier: Modifier = Modifier, textStyle: TextStyle = EloTheme.typography.subtitle1) {
    val imageURL = group.imageURL ?: when (group.publicGroupType) {
        PublicGroupType.Lobby -> "file:///android_asset/icons/icon_lobby.png"
        PublicGroupType.Newbie -> "file:///android_asset/icons/icon_helpnewbies.png"
        null -> null
    }
    if (imageURL == null) GroupMemberAvatars(group, modifier, textStyle)
    else GroupIcon(imageURL, modifier)
}

@Composable
fun GroupMemberAvatars(group: Group, modifier: Modifier = Modifier, textStyle: TextStyle = EloTheme.typography.subtitle1) {
    // Only this filtered list decides whether the last slot becomes a count badge, so invitees
    // never inflate the "+N" number.
    val members = group.members.filter { member -> member.role != MemberRole.Invitee }
    val groupIconLoader = localGroupIconLoader
    // Keyed on group so switching groups resets the state to that group's cached icon, which may
    // be null.
    var groupIcon: GroupIcon? by remember(group) { mutableStateOf(groupIconLoader.cached(group)) }
    LaunchedEffect(group) {
        // A cache hit skips the load entirely. On a miss the result replaces the state and
        // triggers recomposition.
        if (groupIcon != null) return@LaunchedEffect
        groupIcon = groupIconLoader.load(group)
    }
    // Index of the next member avatar to request
    var index = 0
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(Modifier.weight(0.5f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            val icon = groupIcon?.gameIcon
            // A game icon takes the first slot without consuming an avatar index. The following
            // avatars therefore start at index 0 instead of 1.
            if (icon != null) GameIcon(icon, Modifier.weight(0.5f).aspectRatio(1f).padding(2.dp), EloShapes.smallBadge)
            else Avatar(groupIcon?.avatarUrl(index++) ?: "file:///android_asset/avatars/placeholder.png", Modifier.weight(0.5f).aspectRatio(1f).padding(2.dp))
            Avatar(groupIcon?.avatarUrl(index++) ?: "file:///android_asset/avatars/placeholder.png", Modifier.weight(0.5f).aspectRatio(1f).padding(2.dp))
        }
        Row(Modifier.weight(0.5f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Avatar(groupIcon?.avatarUrl(index++) ?: "file:///android_asset/avatars/placeholder.png", Modifier.weight(0.5f).aspectRatio(1f).padding(2.dp))
            // Members fill every remaining slot when they fit (three beside a game icon, else four);
            // otherwise the last slot becomes a count badge.
            if (members.size <= (if (groupIcon?.gameIcon != null) 3 else 4)) Avatar(groupIcon?.avatarUrl(index++) ?: "file:///android_asset/avatars/placeholder.png", Modifier.weight(0.5f).aspectRatio(1f).padding(2.dp))
            else Avatar(Modifier.weight(0.5f).aspectRatio(1f).padding(2.dp)) {
                // Fills the slot with a neutral background behind the count text.
                Box(Modifier.background(EloTheme.colors.neutralLightColor).fillMaxSize())
                // Badge count example: with a game icon, index is 2 here, so 7 members show "+5";
                // without one, index is 3 and it shows "+4".
                Text(
                    "+${members.size - index}",
                    Modifier.align(Alignment.Center),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = textStyle
                )
            }
        }
    }
}

@Composable
fun GroupIcon(url: String?, modifier: Modifier = Modifier, transformations: List<Transformation>? = null) {
    val context = LocalContext.current
    // Remembered per url and transformations, so passing a new but equal list still reuses the
    // request.
    val image = remember(url, transformations) {
        ImageRequest.Builder(context)
            .data("file:///android_asset/placeholders/group_placeholder.webp".takeIf { url == null } ?: url)
            .transformations(transformations ?: emptyList())
            .placeholder(R.drawable.group_placeholder)
            .error(R.drawable.group_placeholder)
            .crossfade(false)
            .build()
    }
    EloImage(image, modifier.clip(EloShapes.group))
}
