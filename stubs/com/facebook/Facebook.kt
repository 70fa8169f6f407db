// Stand-in for the Facebook SDK's core (com.facebook): no Facebook server and no signed-in user; only a test may set an access token.
package com.facebook

import android.content.Intent
import android.os.Bundle
import org.json.JSONObject

class AccessToken(val token: String, val applicationId: String, val userId: String) {
    override fun toString() = "AccessToken(userId=$userId)"

    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        /** Nobody signs in here; a test may set a token. */
        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)

    fun onCancel()

    fun onError(error: FacebookException)
}

open class FacebookException(message: String?) : RuntimeException(message)

enum class HttpMethod { GET }

/** There is no Graph API server: every request answers with an error and no JSON. */
class GraphRequest @JvmOverloads constructor(
    val accessToken: AccessToken?,
    val graphPath: String?,
    val parameters: Bundle? = null,
    val httpMethod: HttpMethod? = null,
    val callback: Callback? = null,
    val version: String? = null,
) {
    fun executeAndWait(): GraphResponse =
        GraphResponse(this, null, FacebookException("no Graph API server: $graphPath"))

    fun interface Callback {
        fun onCompleted(response: GraphResponse)
    }
}

class GraphResponse(val request: GraphRequest, val jsonObject: JSONObject?, val error: FacebookException?) {
    override fun toString() = "GraphResponse(graphPath=${request.graphPath}, error=${error?.message})"
}
