package net.duohuo.core.net;

/** A request's answer, handed over on the main thread. */
public abstract class Task<T> {
    /**
     * Called on the main thread, so it may touch views directly.
     */
    public abstract void onResult(T result);
}
