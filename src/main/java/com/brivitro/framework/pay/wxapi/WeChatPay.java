/*
 * Sends a WeChat payment request through the WeChat SDK and turns the later response code into a
 * PayCode for the stored listener. Each instance stores itself in the static
 * ZTOWXPayEntryActivity.weChatPay field when it is constructed. The order of calls matters: pay
 * creates the API object and stores the listener. So handleIntent needs pay to have run first, and
 * payCallBack reports nothing before that.
 */
package com.brivitro.framework.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brivitro.framework.pay.PayCode;
import com.brivitro.framework.pay.PayManager;
import com.brivitro.framework.pay.utils.PayUtil;

public class WeChatPay {

    private PayManager.PayListener payListener;

    private IWXAPI iwxapi;

    public WeChatPay() {
        // Overwrites any instance stored there earlier.
        ZTOWXPayEntryActivity.weChatPay = this;
    }

    /**
     * Precondition: pay must have run, because iwxapi is created only there.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler callback) {
        iwxapi.handleIntent(intent, callback);
    }

    public void pay(Activity activity, String response, PayManager.PayListener listener) {
        this.payListener = listener;
        // response is the JSON built by PayManager.matchWeixinUrl, whose keys match the field
        // names of PayReq.
        PayReq payReq = new Gson().fromJson(response, PayReq.class);
        // The API is created and registered once per instance, using the appId of the first
        // request.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(activity, payReq.appId, false); // 初始化微信api
            iwxapi.registerApp(payReq.appId); // 注册appid
        }
        // isSuccess is only logged; the payment outcome is reported through payCallBack, not here.
        boolean isSuccess = iwxapi.sendReq(payReq);
        Log.d("wechat", "send return :" + isSuccess);
    }

    /**
     * Maps a BaseResp error code to a PayCode and reports it. Calls made before pay has stored a
     * listener are dropped. ERR_COMM is reported as ERR_SIGNATURE, and unlisted codes as
     * ERR_UNKNOW.
     */
    public void payCallBack(int code) {
        if (payListener != null) {
            switch (code) {
                case BaseResp.ErrCode.ERR_OK: // 支付成功
                    PayUtil.pay(payListener, PayCode.STATE_PAY_SUCCESS);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                    PayUtil.pay(payListener, PayCode.ERR_USER_CANCEL);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED: // 授权失败
                    PayUtil.pay(payListener, PayCode.ERR_AUTH_DENIED);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED: // 支付请求失败
                    PayUtil.pay(payListener, PayCode.ERR_SENT_FAILED);
                    break;
                case BaseResp.ErrCode.ERR_COMM:  // 签名错误
                    PayUtil.pay(payListener, PayCode.ERR_SIGNATURE);
                    break;
                default:
                    PayUtil.pay(payListener, PayCode.ERR_UNKNOW);
                    break;
            }
        }
    }


    /**
     * 判断微信是否安装; false until pay has created the API.
     */
    public boolean isInstalled() {
        return iwxapi != null && iwxapi.isWXAppInstalled();
    }
}
