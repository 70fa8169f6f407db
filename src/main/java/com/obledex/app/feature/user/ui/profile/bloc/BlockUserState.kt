/*
 * Returns a copy of the loaded profile state with relationship Blocked and invitedBy cleared.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.group.Relationship

internal class BlockUserState {
    suspend operator fun invoke(loaded: UserProfileState.Loaded): UserProfileState = loaded.copy(
        relationship = Relationship.Blocked,
        invitedBy = null,
    )
}
