package com.obledex.app.feature.groups.domain.mappers

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.groups.domain.models.PublicRoom
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

class PublicRoomMapper(private val languageRepository: LanguageRepository) {

    operator fun invoke(
        actor: User,
        groups: Collection<Group>,
        seen: Set<String>? = null
    ): List<PublicRoom> {
        val now = EloClock.currentTimeMillis()
        val showLanguage = actor.languages.size >= 2
        val languages =
            languageRepository.availableLanguages().associateByTo(mutableMapOf()) { it.code }

        return groups.map { group ->
            val created = group.creationDate?.time ?: 0L
            // A missing creation date counts as epoch 0, so such rooms are never marked new.
            val age = (now - created).milliseconds
            // A room counts as new up to exactly 24 hours after creation.
            val added = age <= 1.days

            // The language is shown to multilingual actors, or when it differs from the actor's default
            val groupLanguage = group.language
                ?.takeIf { showLanguage || it != actor.defaultLanguage }
                ?.let { languages[it] }

            // When seen is null, isUnseen is false; it is true only for new rooms whose id is
            // missing from seen.
            PublicRoom(
                group = group,
                language = groupLanguage,
                isNew = added,
                actorIsOwner = actor.userId == group.owner?.userId,
                isUnseen = added && seen?.contains(group.groupId) == false
            )
        }
    }

}
