// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.reactive;

/** Ends an observer's subscription. */
public interface DataSubscription {
    void cancel();
}
