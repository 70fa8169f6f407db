// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.reactive;

import io.objectbox.BoxStore;
import java.util.function.Supplier;

/** Subscribes observers to a query: each gets the results now and after every change of the query's box. */
public class SubscriptionBuilder<T> {
    private final BoxStore store;
    private final Class<?> entityClass;
    private final Supplier<T> results;

    public SubscriptionBuilder(BoxStore store, Class<?> entityClass, Supplier<T> results) {
        this.store = store;
        this.entityClass = entityClass;
        this.results = results;
    }

    public DataSubscription observer(DataObserver<T> observer) {
        return store.internalSubscribe(entityClass, () -> observer.onData(results.get()));
    }
}
