/*
 * A singleton Decorator with no members of its own.
 */
package com.obledex.app.core.components.list.model

object SectionDivider : Decorator
