/*
 * Bundles several throwables so that more than one disposal failure can be thrown at once.
 */
package com.obledex.app.core.utils

public class CompositeException(public val exceptions: List<Throwable>) : Throwable()
