package com.obledex.app.core.business.gamepackage

/**
 * Journey 资产包
 */
data class JourneyPackage(
    /** 资产包 ID */
    val id: String,

    /** 当前版本 */
    val version: String,

    /** 支持的版本 */
    val versions: List<String>? = null,
)
