/*
 * A stateless singleton Decorator with no members of its own.
 */
package com.obledex.app.core.components.list.model

object ItemDivider : Decorator
