/*
 * Receives WeChat's pay answer as an intent, lets the SDK decode it, and forwards pay responses to
 * the listener that MainActivity.weixinpay stored. The activity exists only to catch that answer
 * and finishes as soon as it has been handled.
 */
package com.zhongyigo.wxapi;

import android.os.Bundle;

import com.cytator.MainActivity;
import com.cytator.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat starts this activity with its answer to a pay request. */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent decodes the intent and calls onReq or onResp on this activity.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any pay response fires the listener, success or not, since payresult takes no arguments;
        // when no listener is stored, the call is skipped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && MainActivity.wechatPayResultListener != null) {
            MainActivity.wechatPayResultListener.payresult();
        }
        // Finishes on every response type, so this screen, which has no layout, never stays open.
        finish();
    }
}
