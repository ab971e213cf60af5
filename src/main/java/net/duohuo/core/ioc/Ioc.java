/*
 * init, given the Application, clears the registry and starts tracking the front activity through
 * lifecycle callbacks. get returns the single stored instance for a class, making it on the first
 * request, and bind puts a ready instance in that place. Both lock the map, so threads share one
 * instance. get(Class) needs init first, because it passes the stored Application as the context.
 */
package net.duohuo.core.ioc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services, one of each: made on first use with a (Context) or no-argument constructor,
 * or bound by the Application. Also knows the activity in front.
 */
public class Ioc {

    private static Application application;

    /**
     * Set on create and resume and cleared only when that same activity is destroyed, so it can
     * name a paused or stopped activity.
     */
    private static Activity currentActivity;

    private static final Map<Class<?>, Object> instances = new HashMap<>();

    public static void init(Application app) {
        application = app;
        instances.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { currentActivity = a; }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { currentActivity = a; }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                if (currentActivity == a) currentActivity = null;
            }
        });
    }

    public static <T> void bind(Class<T> type, T instance) {
        synchronized (instances) {
            instances.put(type, instance);
        }
    }

    public static <T> T get(Class<T> type) {
        return get(application, type);
    }

    public static <T> T get(Context ctx, Class<T> type) {
        synchronized (instances) {
            Object instance = instances.get(type);
            if (instance == null) {
                try {
                    try {
                        // The (Context) constructor is tried first and is handed the application
                        // context rather than ctx itself; only if that constructor is missing is
                        // the no-argument one used.
                        instance = type.getConstructor(Context.class).newInstance(ctx.getApplicationContext());
                    } catch (NoSuchMethodException e) {
                        instance = type.getConstructor().newInstance();
                    }
                } catch (Exception e) {
                    // A missing public constructor or one that throws becomes an unchecked
                    // exception, and nothing is stored, so the next get tries again.
                    throw new IllegalStateException("Ioc cannot make " + type.getName(), e);
                }
                instances.put(type, instance);
            }
            return type.cast(instance);
        }
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
