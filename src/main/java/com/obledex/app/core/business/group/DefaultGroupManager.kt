package com.obledex.app.core.business.group

/**
 * Prefixing the type name keeps equal ids of different types apart.
 */
private val Group.Key.key: String
    get() = "${type.name}:$id"
