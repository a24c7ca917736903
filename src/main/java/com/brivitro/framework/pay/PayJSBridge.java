/*
 * Exposes payment to JavaScript running in a WebView. Page script calls pay with an event name and
 * a JSON payment, and PayManager carries it out. The single result code is then sent back by
 * evaluating zt.emitEvent with a serialized WebResponseBean that carries the same event name.
 */
package com.brivitro.framework.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.brivitro.framework.pay.js.WebResponse;
import com.brivitro.framework.pay.js.WebResponseBean;

public class PayJSBridge {


    private Activity activity;

    private WebView webView;

    private static final String INTERFACE_NAME = "ztoclient";

    public static void init(Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        PayJSBridge bridge = new PayJSBridge();
        bridge.activity = activity;
        bridge.webView = webView;
        // Registers this bridge under the name page script calls it by, for example
        // ztoclient.pay(event, json). This works only because JavaScript was enabled on the first
        // line.
        webView.addJavascriptInterface(bridge, INTERFACE_NAME);
    }

    @JavascriptInterface
    public void pay(final String event, String payment) {
        PayManager.getInstance().pay(activity, payment, new PayManager.PayListener() {
            @Override
            public void onPayResult(int code, String message) {
                final WebResponseBean response = new WebResponseBean();
                response.setEvent(event);
                // Codes 200 to 202 (success, result unknown, in process) are wrapped as a result
                // in res. Every error code is above 202, so a user cancel (1008) becomes an error
                // entry instead.
                if (code <= PayCode.STATE_IN_PROCESS) {
                    response.success(new WebResponse(code + "", message));
                } else {
                    response.fail(code + "", message);
                }
                // The listener can fire off the UI thread, for example on the JavaScript bridge
                // thread for early errors, and the WebView must be used from the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.loadUrl("javascript:zt.emitEvent(" + new Gson().toJson(response) + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

}
