/*
 * Describes an avatar by an optional URL plus an optional gradient.
 */
package com.obledex.app.core.drawable

import com.obledex.app.core.models.Gradient

data class AvatarImage(val url: String?, override val gradient: Gradient? = null) : MaskedImage
