// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.model;

/** The property type codes of the model (the generated MyObjectBox classes write them, some as numbers). */
public final class PropertyType {
    public static final short Int = 5;
    public static final short Long = 6;
    public static final short String = 9;
    public static final short Date = 10;

    private PropertyType() {
    }
}
