/*
 * Builds a themed dialog from the progress layout and exposes its message view, so callers can set
 * or change the text.
 */
package com.cytator.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zhongyigo.R;

/** A spinner with a message under it. */
public class SDProgressDialog extends Dialog {
    private final TextView mTxtMsg;

    public SDProgressDialog(Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.dialog_progress);
        // Must follow setContentView, since the view is looked up in the dialog's own layout.
        mTxtMsg = findViewById(R.id.progress_msg);
    }

    public TextView getmTxtMsg() {
        return mTxtMsg;
    }
}
