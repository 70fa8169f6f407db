/*
 * An Image kind that carries an optional gradient alongside its content.
 */
package com.obledex.app.core.drawable

import com.obledex.app.core.models.Gradient

interface MaskedImage : Image {

    val gradient: Gradient?
}
