/*
 * Defines a validator with inclusive length bounds and a closed set of outcomes; the data outcomes
 * carry the bound or offending char plus an English message.
 */
package com.obledex.app.core.components.textinput

interface TextInputValidator {

    val minCount: Int
    val maxCount: Int

    fun validate(input: String): ValidationResult

    sealed class ValidationResult {
        object Ok : ValidationResult()
        object WaitingForInput : ValidationResult()
        object Invalid : ValidationResult()
        data class TooShort(val minCount: Int, val error: String) : ValidationResult()
        data class TooLong(val maxCount: Int, val error: String) : ValidationResult()
        data class InvalidChar(val char: Char, val error: String) : ValidationResult()

        /**
         * Only Ok, WaitingForInput and Invalid use this and print their simple name; the data
         * classes generate their own toString because this override is not final.
         */
        override fun toString(): String {
            return this.javaClass.simpleName
        }
    }
}
