/*
 * Lists three registration methods as sealed objects, each passing its own name to EnumClass.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.json.EnumClass

sealed class RegistrationType(override val name: String) : EnumClass {
    object Password : RegistrationType("Password")
    object Facebook : RegistrationType("Facebook")
    object Google : RegistrationType("Google")
}
