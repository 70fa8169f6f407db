/*
 * Lists the three user titles; declaration order fixes each ordinal.
 */
package com.obledex.app.core.business.user

enum class UserTitle {
    EloPlus,
    EloSupport,
    Vacation
}
