/*
 * Chooses the banner to show on the acting user's profile. It builds a list of eligible banners
 * from the user's mail status, play count, account age and avatar, then picks one by indexing with
 * a counter. The first call on each instance increments the persisted counter and keeps it in
 * memory, so each new instance moves the rotation on by one.
 */
package com.obledex.app.feature.user.domain.usecases

import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.user.domain.model.ActorProfileBanner
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ActorProfileBannerUseCase(private val preferencesDataStore: PreferencesDataStore) {
    private val counterPreferencesKey = intPreferencesKey("actor_profile_banner_counter")
    /**
     * Stays -1 until counter() first loads and increments the stored value.
     */
    private val counter = AtomicInteger(-1)

    suspend operator fun invoke(actorUser: User, mailAddress: MailAddress?, totalPlayCount: Int): ActorProfileBanner {
        // EloPlus is always eligible, so the modulo below never divides by zero. With all three
        // banners and counter 4, index 4 % 3 = 1 picks UnsafeAccount.
        val possibleBanners = mutableListOf(ActorProfileBanner.EloPlus)

        // A null mailAddress counts as a missing address.
        if ((mailAddress?.address.isNullOrBlank() || (mailAddress?.verified == false) || mailAddress?.hardBounce == true) &&
            totalPlayCount >= 25
        ) {
            possibleBanners.add(ActorProfileBanner.UnsafeAccount)
        }

        // A missing creation date is treated as 0, so the account counts as older than seven days.
        val isNewbie = actorUser.experienceLevel == UserExperienceLevel.Newbie
            && (EloClock.currentTimeMillis() - (actorUser.creationDate?.time ?: 0L)).toDuration(DurationUnit.MILLISECONDS) <= 7.toDuration(DurationUnit.DAYS)

        if (!isNewbie && DefaultAvatarUrls.isDefaultAvatarUrl(actorUser.avatarURL)) {
            possibleBanners.add(ActorProfileBanner.SetProfilePicture)
        }

        // Rotates through the available banners using the persisted counter
        return possibleBanners[counter() % possibleBanners.size]
    }

    // Increments the stored counter once per instance and caches it in memory
    private suspend fun counter(): Int {
        val currentValue = counter.get()
        if (currentValue >= 0) {
            return currentValue
        }

        preferencesDataStore.edit {
            val newValue = (it[counterPreferencesKey] ?: 0) + 1
            counter.set(newValue)
            it[counterPreferencesKey] = newValue
        }
        return counter.get()
    }
}
