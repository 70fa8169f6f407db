/*
 * Three named fetch modes; the enum has no logic of its own.
 */
package com.obledex.app.core.datastore

enum class FetchMode {
    Fresh,
    Cached,
    Refresh,
}
