/*
 * Reads, saves and clears password credentials through the Android credential manager, mapping its
 * password entries to the app's nickname and password model. Reading and saving need the activity
 * held by EloActivity and quietly give up without one, while clearing does not need it. Updating
 * sends the same request as saving.
 */
package com.obledex.app.domain.data

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.domain.managers.CredentialsManager
import com.obledex.app.core.domain.models.PasswordCredentials
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import kotlin.collections.listOf

class GoogleCredentialsManager(
    context: Context,
    private val eloActivity: EloActivity
) : CredentialsManager {

    private val logger: Logger = EloLogger()
    private val proxy: CredentialManager = CredentialManager.create(context)

    override suspend fun getCredentials(): PasswordCredentials? {
        logger.info("getCredentials")

        // With no activity this returns null, the same result as a non-password credential, so
        // callers cannot tell the two cases apart.
        val activity = eloActivity.activity ?: return null
        // Auto-select lets the system return a single saved password without a picker; exceptions
        // from this call are not caught and reach the caller.
        val response = proxy.getCredential(
            context = activity,
            request = GetCredentialRequest(
                listOf(
                    GetPasswordOption(isAutoSelectAllowed = true)
                )
            )
        )
        return response.credential.let { credential ->
            if (credential is PasswordCredential) {
                // The nickname comes from the credential id, matching the id that saveCredentials
                // writes.
                PasswordCredentials(
                    nickname = credential.id,
                    password = credential.password
                )
            } else {
                null
            }
        }
    }

    override suspend fun saveCredentials(nickname: String, password: String) {
        logger.info("saveCredentials")

        // With no activity nothing is stored, and no error reaches the caller.
        val activity = eloActivity.activity ?: return
        proxy.createCredential(
            context = activity,
            request = CreatePasswordRequest(
                id = nickname,
                password = password,
                isAutoSelectAllowed = true
            )
        )
    }

    override suspend fun updateCredentials(nickname: String, password: String) {
        logger.info("updateCredentials")

        saveCredentials(nickname = nickname, password = password)
    }

    override suspend fun clearCredentials() {
        logger.info("clearCredentials")

        proxy.clearCredentialState(
            request = ClearCredentialStateRequest()
        )
    }
}
