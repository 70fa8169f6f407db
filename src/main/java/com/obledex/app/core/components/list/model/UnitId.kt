package com.obledex.app.core.components.list.model

/**
 * Private top-level declaration, so it is visible only inside this file.
 */
private object UnitId
