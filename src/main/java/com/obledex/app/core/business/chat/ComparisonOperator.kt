/*
 * Two comparison operators whose names are "gt" and "lt", while toString gives the object's class
 * name instead.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.json.EnumClass

sealed class ComparisonOperator(override val name: String) : EnumClass {
        object GreaterThan : ComparisonOperator("gt")
        object LessThan : ComparisonOperator("lt")

        override fun toString() = this::class.java.simpleName
    }
