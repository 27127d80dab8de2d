/*
 * Builds and shows a loading dialog on the wrapped Activity, putting the optional message into its
 * text view, and returns it so the caller can dismiss it later.
 */
package com.cytator.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zhongyigo.R;

public class DialogUtil {

    private Activity mActivity = null;


    public DialogUtil(Activity context) {
        this.mActivity = context;

    }

    /**
     * 正在加载...文字提示框
     */
    public Dialog showLoading(String msg) {
        final SDProgressDialog dialog = new SDProgressDialog(mActivity,
                R.style.dialogBase);
        TextView mTxtMsg = dialog.getmTxtMsg();
        if (null != msg && null != mTxtMsg)
            mTxtMsg.setText(msg);
        dialog.show();
        // Back presses and outside touches no longer close it, so the caller has to dismiss the
        // returned dialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
