/*
 * Chooses which not-verified variant to show, based on the bounce flags of the current mail
 * address, and writes it into shared state.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.settings.domain.model.MailAddress

class ActorEmailNotVerifiedReset(
    private val emailNotVerified: MutableState<EmailNotVerifiedVariant>,
    private val currentMailAddress: MailAddress
) : () -> Unit {
    override fun invoke() {
        // Hard bounce is checked first, so an address flagged both ways becomes HardBounce, and
        // one with neither flag gets NotVerified.
        emailNotVerified.value = if (currentMailAddress.hardBounce) EmailNotVerifiedVariant.HardBounce
        else if (currentMailAddress.softBounce) EmailNotVerifiedVariant.SoftBounce
        else EmailNotVerifiedVariant.NotVerified
    }
}
