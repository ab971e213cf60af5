package net.duohuo.core;

import android.content.Context;

/**
 * A screen's injector, found by name as {@code <Screen>$$Proxy}: inject runs once its views are
 * bound, the event calls follow the screen's life.
 */
public interface IProxy<T> {
    void inject(Context ctx, T t);

    void injectEvent(T t);

    void unInjectEvent(T t);
}
