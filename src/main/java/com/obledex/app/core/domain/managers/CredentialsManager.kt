/*
 * Declares suspending operations to save, update, read and clear a stored nickname and password
 * pair. Each may throw NameNotFoundException, and reading may also throw JSONException.
 */
package com.obledex.app.core.domain.managers

import android.content.pm.PackageManager
import com.obledex.app.core.domain.models.PasswordCredentials
import org.json.JSONException

interface CredentialsManager {
    @Throws(PackageManager.NameNotFoundException::class)
    suspend fun saveCredentials(nickname: String, password: String)

    @Throws(PackageManager.NameNotFoundException::class)
    suspend fun updateCredentials(nickname: String, password: String)

    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    suspend fun getCredentials(): PasswordCredentials?

    @Throws(PackageManager.NameNotFoundException::class)
    suspend fun clearCredentials()
}
