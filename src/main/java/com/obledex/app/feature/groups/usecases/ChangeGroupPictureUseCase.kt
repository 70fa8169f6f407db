/*
 * Lets the user pick and upload a new picture for a group, or delete its current one, and writes
 * the change through the group manager. It then suspends until the manager's groups flow emits a
 * version of the group that shows the change. The returned group is that emitted value. Null means
 * nothing was chosen, an error occurred, or the flow ended without a matching emission.
 */
package com.obledex.app.feature.groups.usecases

import com.obledex.app.core.ImageUpload
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.session.api.RemoteImageApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull

class ChangeGroupPictureUseCase(
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
) {
    suspend operator fun invoke(group: Group): Group? {
        val imageUpload = ImageUpload()
        return try {
            // The third argument tells the upload helper whether the group currently has a
            // picture.
            when (
                val result = imageUpload.chooseAndUpload(
                    RemoteImageApi.CreateImage.Type.Group,
                    NavigationHost.Dialog,
                    group.imageURL != null,
                )
            ) {
                ImageUpload.Result.Nothing -> null
                ImageUpload.Result.Delete -> {
                    // Deletion is sent as a field map that sets imageURL to null.
                    groupManager.updateGroup(group, mapOf("imageURL" to null))

                    // Wait until the groups flow reflects the removed picture
                    groupManager.groups.filterNotNull()
                        .firstOrNull { it[group.key]?.imageURL == null }
                        ?.get(group.key)
                }

                is ImageUpload.Result.Selected -> {
                    // The flow wait below matches on this exact string.
                    val imageURL = result.uri.toString()
                    groupManager.updateGroup(group, imageURL = imageURL)

                    // Wait until the groups flow reflects the new picture
                    groupManager.groups.filterNotNull()
                        .firstOrNull { it[group.key]?.imageURL == imageURL }
                        ?.get(group.key)
                }
            }
        } catch (throwable: Throwable) {
            // Errors other than cancellation show a dialog, and every failure, cancellation
            // included, collapses to null.
            if (throwable !is CancellationException) dialogManager.showError(throwable)
            null
        }
    }
}
