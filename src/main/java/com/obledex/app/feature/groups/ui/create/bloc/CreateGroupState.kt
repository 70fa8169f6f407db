package com.obledex.app.feature.groups.ui.create.bloc

/**
 * isCreating is true while a Create request is being handled.
 */
internal data class CreateGroupState(
    val isCreating: Boolean = false,
)
