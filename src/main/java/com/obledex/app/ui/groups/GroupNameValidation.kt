/*
 * Holds the length bounds and character pattern used to validate group names.
 */
package com.obledex.app.ui.groups

import java.util.regex.Pattern

object GroupNameValidation {

    const val GROUP_NAME_MIN_LENGTH = 3
    const val GROUP_NAME_MAX_LENGTH = 30
    val GROUP_NAME_REGEXP: Pattern = Pattern.compile("[^.]")

}
