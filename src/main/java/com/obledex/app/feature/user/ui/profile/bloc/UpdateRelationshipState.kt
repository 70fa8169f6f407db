/*
 * Returns a copy of the loaded profile state carrying the relationship given at construction, with
 * invitedBy cleared to null.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.group.Relationship

internal class UpdateRelationshipState(
    private val relationship: Relationship,
) {
    suspend operator fun invoke(loaded: UserProfileState.Loaded): UserProfileState = loaded.copy(
        relationship = this.relationship,
        invitedBy = null,
    )
}
