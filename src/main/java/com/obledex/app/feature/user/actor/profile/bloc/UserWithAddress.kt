/*
 * Builds a Pair from a user and an optional mail address; a null address stays null in the pair.
 */
package com.obledex.app.feature.user.actor.profile.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.settings.domain.model.MailAddress

internal object UserWithAddress {

    fun pair(
        user: User,
        address: MailAddress?
    ): Pair<User, MailAddress?> = user to address
}
