package com.obledex.app.core.drawable

/**
 * Interface that marks a class as declarative image info.
 */
sealed interface Image
