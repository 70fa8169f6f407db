package com.obledex.app.core.models.list

/**
 * An object that uniquely identifies an [Item].
 */
interface ItemKey
