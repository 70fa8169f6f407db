package com.obledex.app.core.mvi

/**
 * Returns a comparator function for comparing field values within state watchers ([BuilderBase.watch]).
 * If you want to optimize comparison of field values, provide more custom logic as a lambda.
 */
fun <T> byValue(): (T, T) -> Boolean = { oldValue, newValue -> newValue != oldValue }

/**
 * Same as [byValue] but compares values by identity.
 */
fun <T> byRef(): (T, T) -> Boolean = { oldValue, newValue -> newValue !== oldValue }
