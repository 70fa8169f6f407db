/*
 * Holds a ColorScheme and a TextBuilder, both null until set; @Volatile makes writes visible
 * across threads.
 */
package com.obledex.app.core

import com.obledex.app.core.utils.TextBuilder

class ColorSchemeFactory {

    @Volatile
    var colorScheme: ColorScheme? = null

    @Volatile
    var textBuilder: TextBuilder? = null
}
