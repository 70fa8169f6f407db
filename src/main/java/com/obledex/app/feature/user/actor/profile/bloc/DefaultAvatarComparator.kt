package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.business.user.User
import kotlin.comparisons.compareValues

// Users with a custom avatar sort before users with a default one.
internal class DefaultAvatarComparator : Comparator<User> {
    override fun compare(user: User, other: User): Int {
        val first = if (DefaultAvatarUrls.isDefaultAvatarUrl(user.avatarURL)) 1 else 0
        val second = if (DefaultAvatarUrls.isDefaultAvatarUrl(other.avatarURL)) 1 else 0
        // Two custom or two default avatars compare as 0, so a stable sort keeps their earlier
        // order.
        return compareValues(first, second)
    }
}
