/*
 * Closed set of regions: three fixed values, plus Unknown, which keeps any other name.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.json.EnumClass

sealed class Region(override val name: String) : EnumClass {
    object DACH : Region("DACH")
    object Global : Region("Global")
    object NorthAmerica : Region("NorthAmerica")
    class Unknown(name: String) : Region(name = name)

    /**
     * Prints the class name, so Unknown("EU") shows "Unknown" while its name is still "EU".
     */
    override fun toString(): String = javaClass.simpleName
}
