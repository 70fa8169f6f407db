// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.reactive;

/** Gets a query's results, first when it subscribes and again after each change of its box. */
public interface DataObserver<T> {
    void onData(T data);
}
