package com.obledex.app.feature.settings.domain.usecase

import android.content.Context
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.utils.IOUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Signs the actor out of this device: the shop account, the stored settings and files go, then the
 * app starts again from a clean state.
 */
class LogoutUseCase(
    private val productRepository: ProductRepository,
    private val settings: Settings,
    private val context: Context,
    private val eloActivity: EloActivity,
) {
    suspend operator fun invoke() {
        productRepository.logout()
        withContext(Dispatchers.IO) {
            settings.truncate()
            IOUtils.emptyDirectory(context.filesDir)
            IOUtils.emptyDirectory(context.cacheDir)
        }
        eloActivity.restart()
    }
}
