/*
 * Holds one optional id, which defaults to null when omitted.
 */
package com.obledex.app.core.components.navigator

data class NewsArgs(val id: Long? = null)
