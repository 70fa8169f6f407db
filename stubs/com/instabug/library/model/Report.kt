// Stand-in for the Instabug SDK's report (com.instabug.library.model).
package com.instabug.library.model

class Report {
    val userAttributes = mutableMapOf<String, String?>()

    fun setUserAttribute(key: String, value: String?) {
        userAttributes[key] = value
    }

    fun interface OnReportCreatedListener {
        fun onReportCreated(report: Report)
    }
}
