/*
 * Names each theme colour as a Tint; ColorScheme reads colours by ordinal, and each new entry
 * needs a branch there.
 */
package com.obledex.app.core

import com.obledex.app.core.drawable.Tint

enum class ColorName : Tint {
    BASE_COLOR,
    NEUTRAL_COLOR,
    NEUTRAL_LIGHT_COLOR,
    NEUTRAL_DARK_COLOR,
    CONTENT_COLOR,
    PRIMARY_COLOR,
    PRIMARY_LIGHT_COLOR,
    PRIMARY_DARK_COLOR,
    SECONDARY_COLOR,
    SECONDARY_LIGHT_COLOR,
    SECONDARY_DARK_COLOR,
    WARNING_COLOR,
    WARNING_COLOR_2,
    ONLINE_COLOR,
}
