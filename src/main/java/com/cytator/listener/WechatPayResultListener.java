/*
 * Called with no arguments whenever WeChat reports a pay answer.
 */
package com.cytator.listener;

public interface WechatPayResultListener {
    void payresult();
}
