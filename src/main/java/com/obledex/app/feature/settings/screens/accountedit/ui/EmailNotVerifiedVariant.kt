/*
 * Lists the four named variants of the email-not-verified case.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

enum class EmailNotVerifiedVariant {
    Verify, NotVerified, HardBounce, SoftBounce,
}
