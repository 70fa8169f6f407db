/*
 * Gets a picture from the camera or gallery, lets the user edit it in a dialog screen, writes it
 * as a PNG file, and uploads it so callers get back the image's URL. There are two upload paths.
 * The Uri overload asks a Retrofit image service for an upload URL and PUTs the file there. The
 * File overload sends a CreateImage command through the session manager, PUTs to the URL it
 * returns, and then waits on the session event stream until that image is reported Ready.
 * takePhoto stores the camera's target path in settings so the captured file can still be found
 * when the activity result carries no data.
 */
package com.obledex.app.core

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.alertDialog
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EditImageArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteImageApi
import com.obledex.app.core.session.api.RemoteImageApi.CreateImage
import com.obledex.app.core.session.api.RemoteImageApi.CreateImageData
import com.obledex.app.core.session.api.RemoteImageApi.ImageCreatedData
import com.obledex.app.core.session.api.RemoteImageApi.ImageUpdatedData
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IOUtils
import com.obledex.app.core.utils.JsonUtilsConverterFactory
import com.obledex.app.core.utils.await
import com.obledex.app.core.utils.loadBitmap
import com.obledex.app.core.utils.retrofitBaseUrl
import com.obledex.app.ui.foundation.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit

class ImageUpload(
    private val context: Context,
    private val settings: Settings,
    private val dialogManager: DialogManager,
    private val navigator: EloNavigation,
    private val sessionManager: SessionManager,
    val activity: EloActivity,
    private val buildConfig: EloBuildConfig,
    private val okHttpClient: OkHttpClient,
    eloUrls: EloUrls,
    jsonUtils: JsonUtils,
) {

    /**
     * Built once per instance and shares okHttpClient with the raw PUT uploads below, so both go
     * through the same client configuration.
     */
    private val service = Retrofit.Builder()
        .baseUrl(eloUrls.imageService.retrofitBaseUrl)
        .client(okHttpClient)
        .addConverterFactory(JsonUtilsConverterFactory(jsonUtils))
        .build()
        .create(ImageService::class.java)

    /**
     * Returns null when the editor is dismissed or compression fails. Errors thrown by the
     * session-based upload are not caught here and reach the caller.
     */
    suspend fun editAndUpload(type: CreateImage.Type, uri: Uri): String? {
        val file = editImage(type, uri) ?: return null
        return uploadImage(file, type)
    }

    suspend fun takePhoto(): Uri? {
        logger.debug("takePhoto")
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If no installed app can handle the capture intent, the user sees an explanatory dialog
        // and the call ends with null before any file is created.
        if (takePictureIntent.resolveActivity(context.packageManager) == null) {
            dialogManager.show(
                alertDialog {
                    title = context.getString(R.string.image_upload_no_camera_app_title)
                    message = context.getString(R.string.image_upload_no_camera_app_message)
                    positiveButton = button {
                        label = context.getString(R.string.button_label_ok)
                    }
                }
            )
            return null
        }

        // createImageFile empties the pictures directory first, so starting a new capture deletes
        // the file from any earlier capture.
        val photoFile = createImageFile(activity)
        // The authority is the application id, so this content URI resolves only through a
        // FileProvider registered under that authority.
        val photoURI: Uri = FileProvider.getUriForFile(
            context,
            buildConfig.applicationId,
            photoFile
        )
        // Stored before launching the camera so that the fallback after the result can find the
        // file that was written.
        settings.cameraPicturePath = photoFile.absolutePath
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        // A failure while launching or awaiting the activity shows an error dialog and yields
        // null.
        val result = try {
            logger.debug("takePhoto - starting activity")
            activity.runActivityForResult(takePictureIntent, null)
        } catch (t: Throwable) {
            logger.error("unable to take photo", t)
            updateProfilePhotoFailed(t)
            return null
        }
        try {
            logger.debug("takePhoto - activity result: {}", result)
            // fall back to the file the camera was asked to write into
            val selectedImage = result?.data ?: settings.cameraPicturePath?.takeIf { File(it).exists() }?.let {
                Uri.parse("file://$it")
            }
            logger.debug("selectedImage: {}", selectedImage)
            return selectedImage
        } catch (t: Throwable) {
            logger.error("unable to take photo", t)
            updateProfilePhotoFailed(t)
            return null
        }
    }

    private fun createImageFile(activity: EloActivity): File {
        // createTempFile adds a random part after this prefix, for example JPEG_1700000000000_
        // followed by digits and then .jpg.
        val timeStamp: String = "JPEG_${EloClock.currentTimeMillis()}_"
        val picturesDir = File(activity.directories.files, "pictures")
        picturesDir.mkdirs()
        IOUtils.emptyDirectory(picturesDir)
        val file = File.createTempFile(
            timeStamp,
            ".jpg",
            picturesDir
        )
        return file
    }

    suspend fun choosePhotoFromGallery(): Uri? {
        return activity.pickVisualMedia()
    }

    suspend fun editImage(type: CreateImage.Type, selectedImage: Uri): File? {
        logger.debug {
            "editImage: type=$type; selectedImage=$selectedImage"
        }
        // The navigator reports into this result holder. The first result that is not Initial
        // decides the outcome, and anything other than a Value that holds a Bitmap counts as a
        // cancel.
        val results = navigationResult()
        navigator.navigate(
            ScreenName.EditImage,
            EditImageArgs(type, selectedImage),
            results,
            NavigationHost.Dialog,
            options = NavigationOptions.Dialog(false, true)
        )
        val bitmap = results.firstOrNull { it !is NavigationResult.Initial }
            ?.let {
                (it as? NavigationResult.Value)?.value
            } as? Bitmap
        if (bitmap == null) {
            logger.debug { "editImage: no bitmap returned" }
            return null
        }
        logger.debug { "editImage: bitmap=${bitmap.width}x${bitmap.height}" }

        // With a null suffix, createTempFile gives the file a .tmp ending, so the PNG is saved as
        // something like avatar123.tmp in cache/imageupload.
        val tmp = withContext(Dispatchers.IO) {
            val tmpDir = File(context.cacheDir, "imageupload")
            tmpDir.mkdirs()
            File.createTempFile("avatar", null, tmpDir)
        }
        logger.debug { "editImage: file=${tmp.absolutePath}" }

        try {
            withContext(Dispatchers.IO) {
                FileOutputStream(tmp).use {
                    // PNG is lossless, so Android ignores the quality value of 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
                }
            }
        } catch (t: Throwable) {
            logger.error(t) { "unable to compress bitmap" }
            updateProfilePhotoFailed(t)
            return null
        } finally {
            // Runs on both success and failure, so the returned file is the only copy of the
            // edited image left.
            bitmap.recycle()
        }

        return tmp
    }

    /**
     * Takes a Uri instead of an edited file: the image is decoded, re-encoded as PNG, and uploaded
     * through the Retrofit service, with no session events involved.
     */
    suspend fun uploadImage(
        uri: Uri,
        type: CreateImage.Type
    ): String? {
        val tmp = withContext(Dispatchers.IO) {
            val tmpDir = File(context.cacheDir, "imageupload")
            tmpDir.mkdirs()
            File.createTempFile("avatar", null, tmpDir)
        }
        val bitmap = loadBitmap(context, uri) ?: return null
        // A compression failure recycles the bitmap and returns null without showing a dialog,
        // unlike editImage.
        kotlin.runCatching {
            withContext(Dispatchers.IO) {
                FileOutputStream(tmp).use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
                }
            }
        }.onFailure {
            bitmap.recycle()
            return null
        }

        bitmap.recycle()

        val createImageResult = service.createImage(
            CreateImageData(type, "image/png")
        )

        // requireNotNull throws IllegalArgumentException when the service leaves uploadURL empty,
        // and this happens before any PUT is sent.
        val uploadURL = requireNotNull(createImageResult.image.uploadURL) {
            "no uploadURL returned by imaage service"
        }

        val uploadRequest = Request.Builder()
            .put(tmp.asRequestBody())
            .header("Content-Type", "image/png")
            .url(uploadURL)
            .build()

        // Any non-2xx status throws IllegalStateException through error(), and use closes the
        // response on both paths.
        okHttpClient.newCall(uploadRequest).await().use {
            if (!it.isSuccessful) {
                error("unable to upload image: statusCode ${it.code}")
            }
        }

        logger.debug {
            "uploaded image; resulting url is ${createImageResult.image.url}"
        }
        return createImageResult.image.url
    }

    suspend fun uploadImage(
        file: File,
        type: CreateImage.Type
    ): String? {
        // The session call is expected to produce ImageCreatedData. The cast on the next line
        // throws if it produces anything else.
        val result = sessionManager(
            Command(
                RemoteImageApi.Command.CreateImage,
                CreateImageData(type, "image/png")
            ),
            false,
            ImageCreatedData::class
        )

        val imageCreatedEvent = TypedEvent(result, result.data as ImageCreatedData)

        // emits once the created image is reported as ready
        val createdImageFlow = sessionManager.events.filter {
            (it.data as? ImageUpdatedData)?.image?.let {
                it.imageId == imageCreatedEvent.data.image.imageId &&
                        it.state is CreateImage.State.Ready
            } == true
        }

        // A missing upload URL throws IllegalStateException before the request is built.
        val response = okHttpClient.newCall(
            Request.Builder()
                .put(file.asRequestBody())
                .header("Content-Type", "image/png")
                .url(imageCreatedEvent.data.image.uploadURL ?: error("no upload URL returned by image service"))
                .build()
        ).await()

        return response.use {
            logger.debug("imageUpload.response: {}, {}", it.code, it.message)
            if (!it.isSuccessful) {
                error("unable to upload image: statusCode ${it.code}")
            }
            // firstOrNull suspends until a matching event arrives. It returns null only if the
            // event flow completes without one, and that case is turned into an error.
            val updated = createdImageFlow.firstOrNull()?.data as? ImageUpdatedData
                ?: error("no image updated event received")
            // The URL comes from the Ready update, not from the creation event.
            updated.image.url
        }
    }

    /**
     * Every failure that is caught in this class is reported through this single error dialog.
     */
    private fun updateProfilePhotoFailed(t: Throwable) {
        dialogManager.showError(t)
    }

    private val logger = EloLogger()
}
