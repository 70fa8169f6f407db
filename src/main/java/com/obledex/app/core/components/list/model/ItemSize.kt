/*
 * Three size levels that an item list can assign to an item.
 */
package com.obledex.app.core.components.list.model

enum class ItemSize {

    BIG,

    NORMAL,

    SMALL
}
