/*
 * Wraps a result as loaded data or a shared, value-less loading state.
 */
package com.obledex.app.voicechat.domain.repository

sealed class RepositoryResponse<out T> {

    data class Data<T>(val value: T) : RepositoryResponse<T>()

    object Loading : RepositoryResponse<Nothing>()
}
