/*
 * Lists the three banners the profile banner use case picks from.
 */
package com.obledex.app.feature.user.domain.model

enum class ActorProfileBanner {
    EloPlus,
    UnsafeAccount,
    SetProfilePicture
}
