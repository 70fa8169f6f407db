/*
 * An Image kind identified by a drawable resource ID.
 */
package com.obledex.app.core.drawable

import androidx.annotation.DrawableRes

interface ResourceImage : Image {

    @get:DrawableRes
    val resId: Int
}
