/*
 * Orders implementers lexicographically by their name strings.
 */
package com.obledex.app.core.json

interface EnumClass : Comparable<EnumClass> {

    val name: String

    override fun compareTo(other: EnumClass): Int = name.compareTo(other.name)
}
