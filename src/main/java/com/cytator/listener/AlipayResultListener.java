/*
 * Gets Alipay's resultStatus and memo values from toalipay, on the UI thread.
 */
package com.cytator.listener;

public interface AlipayResultListener {
    void payResult(String result, String msg);
}
