/*
 * Empty public class with no members or behaviour.
 */
package com.obledex.app;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
