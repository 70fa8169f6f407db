/*
 * Holds the events the create-group bloc accepts.
 */
package com.obledex.app.feature.groups.ui.create.bloc

internal sealed class CreateGroupEvent {
    data class Create(
        val name: String,
    ) : CreateGroupEvent()
}
