/*
 * Filters rapid repeat taps on a view, measuring time with the boot clock so changes to wall-clock
 * time do not affect it.
 */
package com.cytator.util;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on unless it comes within MIN_CLICK_DELAY_TIME of the last one passed. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting one delay in the past lets the first click pass even right after boot: at 500 ms,
     * 500 − (−1000) = 1500 ≥ 1000.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click leaves lastClickTime alone, so taps 600 ms apart pass every other one: 0
        // passes, 600 drops, 1200 passes.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
