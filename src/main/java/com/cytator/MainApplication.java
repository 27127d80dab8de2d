/*
 * Sets up JPush and Tiny once per process. It then watches every activity's lifecycle, so the
 * static field names the most recently resumed activity for code that holds no activity reference
 * of its own.
 */
package com.cytator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zxy.tiny.Tiny;

public class MainApplication extends Application {
    private static Activity activity;

    /** The activity now in front, or null when none is. */
    public static Activity getActivity() {
        return activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.init(this);
        Tiny.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // Only a resume sets it and a pause does not clear it, so a paused activity stays
                // here until another one resumes or it is destroyed.
                activity = a;
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The identity check keeps the destruction of a background activity from clearing
                // the one now in front.
                if (activity == a) {
                    activity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
