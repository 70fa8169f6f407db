/*
 * Four fixed variants, with no data or behaviour attached to any.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

enum class EmailNotVerifiedVariant {
    Verify,
    NotVerified,
    HardBounce,
    SoftBounce,
}
