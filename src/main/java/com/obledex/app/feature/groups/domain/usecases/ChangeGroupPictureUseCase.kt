/*
 * Changes or removes a group's picture and returns the group as the group manager's stream next
 * reports it. Delete clears the stored image URL directly. The other options get an image from the
 * camera or gallery, edit and upload it, and then store the URL that comes back. After each update
 * the code waits on the groups flow for this group's entry with the expected URL.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.compose.ui.imageupload.PictureOption
import com.obledex.app.core.ImageUpload
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.RemoteImageApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull

class ChangeGroupPictureUseCase(
    private val groupManager: GroupManager,
    private val dialogManager: DialogManager,
    private val imageUpload: ImageUpload
) {
    private val logger: Logger = EloLogger()

    suspend operator fun invoke(group: Group, option: PictureOption): Group? {
        // Because runCatching is inline, the returns inside this lambda leave invoke itself; only
        // failures and a missing image or URL reach the final return null.
        runCatching {
            if (option == PictureOption.Delete) {
                groupManager.updateGroup(group, mapOf("imageURL" to null))
                // Suspends until a groups snapshot shows this group without an image; yields null
                // if the flow ends first.
                return groupManager.groups.filterNotNull()
                    .firstOrNull { it[group.key]?.imageURL == null }?.get(group.key)
            } else {
                val uri = if (option == PictureOption.TakePhoto) imageUpload.takePhoto() else imageUpload.choosePhotoFromGallery()
                if (uri != null) {
                    // A null URL, like a null uri, ends with null and no error dialog.
                    val url = imageUpload.editAndUpload(RemoteImageApi.CreateImage.Type.Group, uri)

                    if (url != null) {
                        groupManager.updateGroup(group, imageURL = url)
                        return groupManager.groups.filterNotNull()
                            .firstOrNull { it[group.key]?.imageURL == url }?.get(group.key)
                    }
                }
            }
        }.onFailure {
            // Cancellation returns null with no log or dialog; every other failure is logged and
            // shown to the user.
            if (it is CancellationException) {
                return null
            } else {
                logger.error("unable to change group picture of group ${group.key} with option $option", it)
                dialogManager.showError(it)
            }
        }
        return null
    }
}
