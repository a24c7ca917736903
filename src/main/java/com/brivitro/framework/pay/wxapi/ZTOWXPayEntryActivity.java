/*
 * Receives the payment SDK's result intents and hands each to the static weChatPay with itself as
 * the event handler, then closes at once; onResp passes the response's errCode to
 * weChatPay.payCallBack.
 */
package com.brivitro.framework.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页面
 */
public class ZTOWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    static WeChatPay weChatPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (weChatPay != null) {
            weChatPay.handleIntent(intent, this);
        }
        // Runs even when weChatPay is null, so the activity never stays open.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        weChatPay.payCallBack(resp.errCode);
    }
}
