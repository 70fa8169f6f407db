/*
 * Single-method handle that initialize callbacks use to write entries in bulk.
 */
package com.obledex.app.core.datastore

fun interface DataDaoInitializer {
    fun putAll(datas: Map<String, Any>)
}
