/*
 * Builds RNTools the way React Native would, through RNToolsPackage and a ReactApplicationContext
 * whose current activity is the one under test. It also gives tests a callback that records its
 * arguments and a loop for waiting on threaded work. Tests pass an activity that is already set
 * up, then call the module methods JavaScript would.
 */
package com.cytator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.cytator.util.RNTools;
import com.cytator.util.RNToolsPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plays React Native's JavaScript host, which cannot run here: RNTools as JavaScript gets and calls it. */
class JsHost {

    static RNTools rnTools(Activity activity) {
        // Robolectric gives each test folders of its own, while FileProvider keeps the first it saw.
        try {
            // sCache is FileProvider's private static map; clearing it makes the next
            // getUriForFile read this test's folders again.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If the field is missing, the test fails at once instead of running with stale
            // folders.
            throw new AssertionError(e);
        }
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // onResume makes activity the context's current activity.
        context.onResume(activity);
        // The package returns a one-element list, so element 0 is the module.
        return (RNTools) new RNToolsPackage().createNativeModules(context).get(0);
    }

    /** A JavaScript callback that keeps what it was called with. */
    static class Answer implements Callback {
        /**
         * Stays null until the callback is invoked.
         */
        Object[] args;

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }
    }

    /** Runs the main looper until done holds, for work that another thread hands back to it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms, about 10 seconds; on timeout it returns quietly, so
        // the caller's own assertions report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
