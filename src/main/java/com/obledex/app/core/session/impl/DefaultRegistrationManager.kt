/*
 * Registers new users against the users endpoint, either with a nickname and password or with a
 * Facebook token. Both public entry points reject empty inputs and build a request carrying the
 * default locale, a client version and a device id. They then share one private register method
 * that calls the Retrofit service. A failed response is read, parsed and thrown as an error; a
 * successful one emits a Registered event and is mapped to a RegistrationResponse.
 */
package com.obledex.app.core.session.impl

import android.content.Context
import com.obledex.app.core.android.DeviceId
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.eloLogger
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.RegistrationEvent
import com.obledex.app.core.session.api.RegistrationManager
import com.obledex.app.core.session.api.RegistrationResponse
import com.obledex.app.core.utils.JsonUtilsConverterFactory
import com.obledex.app.core.utils.retrofitBaseUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Locale
import kotlin.reflect.typeOf

/**
 * @param jsonUtils for serializing & deserializing user details.
 */
internal class DefaultRegistrationManager(
    urls: EloUrls,
    okHttpClient: OkHttpClient,
    private val jsonUtils: JsonUtils,
    private val appVersion: String,
    private val context: Context
) : RegistrationManager {

    private val logger: Logger by eloLogger()

    /**
     * Only the private register method emits here, and only after a successful response with a
     * body; callers see it read-only through events.
     */
    private val _events: MutableSharedFlow<RegistrationEvent> = EventChannel()
    override val events: Flow<RegistrationEvent> = _events.asSharedFlow()

    /**
     * Built once during construction, and it logs through logger, so logger must stay declared
     * above this block because property initializers run in declaration order.
     */
    private val service = run {
        val retrofitBaseUrl = urls.usersUrl.retrofitBaseUrl
        logger.info("retrofitBaseUrl={}", retrofitBaseUrl)
        Retrofit.Builder()
            .baseUrl(retrofitBaseUrl)
            .client(okHttpClient)
            .addConverterFactory(JsonUtilsConverterFactory(jsonUtils))
            .build()
            .create(RegistrationService::class.java)
    }

    @Throws(AuthenticationException::class)
    override suspend fun register(nickname: String, password: String): RegistrationResponse {

        // The empty checks run before any network call, and isEmpty only rejects length zero, so a
        // nickname of spaces still passes.
        if (nickname.isEmpty()) {
            throw AuthenticationException("EmptyNickname", null, message = "the nickname is empty")
        }

        if (password.isEmpty()) {
            throw AuthenticationException("EmptyPassword", null, message = "the password is empty")
        }

        // Locale.toString gives the full tag such as "en_US", not just the language part.
        val languageCode = Locale.getDefault().toString()
        val clientVersion = ClientVersion.version(appVersion)

        return register(
            RegisterPasswordRequest(
                nickname = nickname,
                password = password,
                locale = languageCode,
                client = clientVersion,
                deviceId = DeviceId(context)
            ),
            nickname
        )
    }

    override suspend fun registerFacebookUser(name: String, avatarURL: String, token: String): RegistrationResponse {

        if (name.isEmpty()) {
            throw AuthenticationException("EmptyNickname", null, message = "the nickname is empty")
        }

        if (token.isEmpty()) {
            throw AuthenticationException("EmptyToken", null, message = "the FB access token is empty")
        }

        val languageCode = Locale.getDefault().toString()
        val clientVersion = ClientVersion.version(appVersion)

        // The Facebook name is sent as both nickname and first name; avatarURL is not checked and
        // may be empty.
        return register(
            RegisterFacebookUserRequest(
                nickname = name,
                firstName = name,
                token = token,
                avatarURL = avatarURL,
                locale = languageCode,
                client = clientVersion,
                deviceId = DeviceId(context)
            ),
            name
        )
    }

    @Throws(AuthenticationException::class)
    private suspend fun register(request: RegisterUserRequest, nickname: String): RegistrationResponse {

        val response = service.register(request)

        if (!response.isSuccessful) {
            // use closes the error body after reading, and the blocking read runs on the IO
            // dispatcher; with no error body, error is null but ParseErrorResponse still gets it.
            val error = response.errorBody()?.use {
                val errorAsString = withContext(Dispatchers.IO) { it.string() }
                logger.error("unable to register: {}", errorAsString)
                jsonUtils.deserialize(errorAsString, typeOf<ErrorResponse>()) as ErrorResponse?
            }
            throw ParseErrorResponse(error, jsonUtils)
        }

        // A successful status without a parseable body is treated as an UnknownError rather than a
        // success.
        val responseBody = response.body()
            ?: throw AuthenticationException("UnknownError", null, message = "endpoint delivered no valid response object")

        _events.emit(RegistrationEvent.Registered(request.type))

        // The server's nickname wins when present, else the requested one is kept; firstName is
        // always the requested nickname.
        return RegistrationResponse(
            userId = responseBody.userId,
            nickname = responseBody.nickname ?: nickname,
            firstName = nickname
        )
    }
}
