/*
 * Read-only view of collected error entries that callers can iterate.
 */
package com.obledex.app.core.application

interface ErrorLog {
    val logs: Iterable<ErrorLogData>
}
