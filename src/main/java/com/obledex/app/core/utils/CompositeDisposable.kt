/*
 * Holds a set of disposables so they can be disposed together, with add, remove and bulk disposal
 * guarded by synchronized(this). A volatile flag gives an unlocked fast path, and each mutation
 * rechecks it inside the lock. Once disposed, the set is dropped and anything added later is
 * disposed at once. Disposal runs outside the lock, on a set that was swapped out while the lock
 * was held.
 */
package com.obledex.app.core.utils

/**
 * A disposable container that can hold onto multiple other disposables.
 *
 * @see Disposable
 */
public class CompositeDisposable : Disposable, DisposableContainer {

    @Volatile internal var disposed = false
    /**
     * Created lazily on the first add, and null again after dispose or clear.
     */
    internal var resources: MutableSet<Disposable>? = null

    public constructor()

    public constructor(vararg disposables: Disposable) {
        resources = HashSet<Disposable>(disposables.size + 1).apply {
            disposables.forEach(::add)
        }
    }

    public constructor(disposables: Iterable<Disposable>) {
        resources = HashSet<Disposable>().apply {
            disposables.forEach(::add)
        }
    }

    override fun dispose() {
        // The unlocked check skips the lock when already disposed; the second check under the lock
        // stops two callers from both taking the set.
        if (disposed) return

        val resources = synchronized(this) {
            if (disposed) return

            disposed = true

            this.resources.also {
                this.resources = null
            }
        }
        // Called after the monitor is released, so the disposables' own dispose code does not run
        // while this lock is held.
        dispose(resources)
    }

    override val isDisposed: Boolean
        get() = disposed

    /**
     * Both operators forward to add, so `composite += d` attaches d and the Boolean result is
     * dropped.
     */
    operator fun plus(disposable: Disposable) {
        add(disposable)
    }

    operator fun plusAssign(disposable: Disposable) {
        add(disposable)
    }

    override fun add(disposable: Disposable): Boolean {
        if (!disposed) {
            var disposed = this.disposed
            if (!disposed) {
                synchronized(this) {
                    disposed = this.disposed
                    if (!disposed) {
                        val next = resources ?: HashSet<Disposable>().apply { resources = this }
                        next.add(disposable)
                        return true
                    }
                }
            }
        }

        // This spot is only reachable if disposed == true. If disposable is currently being
        // disposed or has been disposed, add will call dispose on disposable.
        disposable.dispose()
        return false
    }

    public fun addAll(vararg disposables: Disposable): Boolean {
        var disposed = this.disposed
        if (!disposed) {
            synchronized(this) {
                disposed = this.disposed
                if (!disposed) {
                    val next = resources
                        ?: HashSet<Disposable>(disposables.size + 1).apply { resources = this }
                    disposables.forEach(next::add)
                    return true
                }
            }
        }

        // This spot is only reachable if disposed == true. If the container is currently being
        // disposed or has been disposed, addAll will call dispose on every disposable.
        disposables.forEach(Disposable::dispose)
        return false
    }

    override fun remove(disposable: Disposable): Boolean {
        // delete only detaches the item; remove also disposes it, but only when it was found.
        return if (this.delete(disposable)) {
            disposable.dispose()
            true
        } else {
            false
        }
    }

    override fun delete(disposable: Disposable): Boolean {
        if (disposed) return false

        synchronized(this) {
            if (disposed) return false

            // False when the set was never created or does not contain the item.
            return resources?.remove(disposable) ?: false
        }
    }

    /**
     * Works like dispose but leaves the flag unset, so the container stays usable and later adds
     * succeed.
     */
    public fun clear() {
        if (disposed) return

        val resources = synchronized(this) {
            if (disposed) return

            this.resources.also {
                this.resources = null
            }
        }
        dispose(resources)
    }

    /**
     * Reports 0 once disposed.
     */
    public fun size(): Int {
        if (disposed) return 0
        synchronized(this) {
            return if (disposed) 0 else resources?.size ?: 0
        }
    }

    internal fun dispose(resources: MutableSet<Disposable>?) {
        if (resources != null) {
            // Every disposable is attempted even if earlier ones throw; a single failure is
            // rethrown as-is, and several are wrapped in CompositeException.
            var exceptions: MutableList<Throwable>? = null
            resources.forEach { disposable ->
                try {
                    disposable.dispose()
                } catch (e: Throwable) {
                    if (exceptions == null) exceptions = mutableListOf()
                    exceptions?.add(e)
                }
            }
            when {
                exceptions == null -> return
                exceptions!!.isEmpty() -> return
                exceptions!!.size == 1 -> throw exceptions!![0]
                exceptions!!.size > 1 -> throw CompositeException(exceptions!!)
            }
        }
    }

}
