package com.obledex.app.start

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.obledex.app.core.application.ActorManager
import com.obledex.app.start.Phones.signIn
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.ui.foundation.R as FoundationR

/** The avatar from the start: anna picks a picture in the photo picker, crops it in EditImage; it is uploaded and becomes her profile's avatar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarTest {
	@Test
	fun aPickedPictureIsCroppedUploadedAndShown() {
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("anna")
		val text = { id: Int -> phone.activity.getString(id) }
		phone.tap("Actor Profile")
		phone.waitFor(2.0)
		phone.tap(84f, 181f) // the camera button on her default avatar
		phone.waitFor(1.0)
		phone.tap(text(FoundationR.string.image_upload_from_gallery))
		phone.waitFor(1.0)

		// The phone's photo picker answers with a red picture from the media provider.
		val picture = ByteArrayOutputStream().also { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
		phone.pick(File.createTempFile("red", ".png").apply { writeBytes(picture) })
		phone.tap(OK_X, OK_Y) // EditImage's check button
		val avatarUrl = { GlobalContext.get().get<ActorManager>().actorUser.value!!.avatarURL.orEmpty() }
		repeat(30) { if ("/v1/images/" !in avatarUrl()) phone.waitFor(0.5) }

		val avatar = avatarUrl()
		assertTrue(avatar, avatar.startsWith(System.getProperty("elo.server") + "/v1/images/"))
		// Her avatar is the cropped picture: square and red, as the image service serves it.
		val served = URL(avatar).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
		assertEquals(served.width, served.height)
		assertEquals(Color.RED, served.getPixel(served.width / 2, served.height / 2))
	}

	private companion object {
		const val OK_X = 212f
		const val OK_Y = 418f
	}
}
