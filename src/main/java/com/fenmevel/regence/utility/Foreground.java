/*
 * Listens to every activity's resume and pause and tells registered listeners when the app's
 * foreground state flips. A resume cancels any pending check; if the app was in the background, it
 * marks it foreground and notifies right away. A pause sets mPaused and posts a fresh check to the
 * main looper, which announces background only if no resume has cleared mPaused by then. The
 * single instance must be bound with get(Application) before get() is used. All state is read and
 * written on the main thread, through the lifecycle callbacks and the main-looper handler.
 */
package com.fenmevel.regence.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground by following its activities' lifecycle. The app
 * becomes background only when no activity has resumed within a short delay after the last pause,
 * so moving from one screen to the next does not count.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "Foreground";
    /**
     * Milliseconds between a pause and the background check; a resume within this window, as when
     * one activity replaces another, cancels the check.
     */
    private static final long CHECK_DELAY = 500;

    public interface Listener {
        void onBecameForground();

        void onBecameBackground();
    }

    private static Foreground sInstance;

    private final Application mApplication;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without a
     * ConcurrentModificationException.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mForeground = false;
    private boolean mPaused = true;
    /**
     * The pending background check, kept so the next resume or pause can remove it before anything
     * else is posted.
     */
    private Runnable mCheck;

    private Foreground(Application application) {
        mApplication = application;
    }

    /**
     * Binds the tracker to the application; call it once the application exists (QCActivity does,
     * on every screen).
     */
    public static synchronized Foreground get(Application application) {
        // Passing a different application builds and registers a new tracker, which starts as
        // background with no listeners.
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /**
     * The tracker bound by get(Application).
     */
    public static synchronized Foreground get() {
        if (sInstance == null) {
            throw new IllegalStateException("Foreground is not initialised, call get(Application) first");
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // Read before mForeground is set, so listeners hear onBecameForground only on the
        // background-to-foreground change, not on every screen change.
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            LogQ.d(TAG, "went foreground");
            for (Listener listener : mListeners) {
                try {
                    listener.onBecameForground();
                } catch (Exception e) {
                    LogQ.logException(e);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        // The previous check was removed just above, so at most one check is pending at a time.
        mCheck = new Runnable() {
            @Override
            public void run() {
                // Both must hold: mPaused false means an activity resumed after this pause, and
                // mForeground false means background was already announced.
                if (mForeground && mPaused) {
                    mForeground = false;
                    LogQ.d(TAG, "went background");
                    for (Listener listener : mListeners) {
                        try {
                            listener.onBecameBackground();
                        } catch (Exception e) {
                            LogQ.logException(e);
                        }
                    }
                }
            }
        };
        mHandler.postDelayed(mCheck, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
