/*
 * Singleton entry point that routes a payment to the Alipay SDK or the WeChat SDK and reports one
 * result code through PayListener. All three pay overloads funnel into the one that takes a type
 * and a payload. A Payment object, or a JSON string like {"type":1,"url":"..."}, is unpacked into
 * its type and url. Alipay runs on an RxJava IO thread and reports its result on the main thread.
 * WeChat requests are handed to a new WeChatPay, whose result arrives later through payCallBack.
 * Early failures are reported synchronously on the caller's thread.
 */
package com.brivitro.framework.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.brivitro.framework.pay.ali.PayResult;
import com.brivitro.framework.pay.utils.PayUtil;
import com.brivitro.framework.pay.wxapi.WeChatPay;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.util.Map;

public class PayManager {

    private static PayManager instance = new PayManager();

    private PayManager() {
    }

    public static PayManager getInstance() {
        return instance;
    }

    public void pay(Activity activity, Payment payment, PayListener listener){
        pay(activity, payment.getType(), payment.getUrl(), listener);
    }

    /**
     * Parsing into a JSONObject first rejects malformed text with ERR_UNKNOW before Gson maps the
     * text onto Payment.
     */
    public void pay(final Activity activity, final String payment, PayListener listener) {
        JSONObject jsonObject = null;
        Gson gson = new Gson();
        try {
            jsonObject = new JSONObject(payment);
        } catch (Throwable e) {
            PayUtil.pay(listener, PayCode.ERR_UNKNOW);
            e.printStackTrace();
            return;
        }

        final Payment py = gson.fromJson(jsonObject.toString(), Payment.class);
        pay(activity, py.getType(), py.getUrl(), listener);
    }

    /**
     * Any type other than TYPE_ALI takes the WeChat path. The install check is skipped for Alipay,
     * so a missing Alipay app does not stop the request here.
     */
    public void pay(final Activity activity, int type, final String payment, PayListener listener) {
        if (!PayUtil.isAppInstall(activity, type) && type != Payment.TYPE_ALI) {
            PayUtil.pay(listener, PayCode.ERR_APP_NOT_INSTALL);
            return;
        }

        if (type == Payment.TYPE_ALI) {
            aliPay(activity, payment, listener);
        } else {
            // For WeChat, the payload is itself a JSON object string that uses the lowercase keys
            // read below.
            String request = matchWeixinUrl(payment);
            new WeChatPay().pay(activity, request, listener);
        }
    }

    /**
     * Copies seven values from lowercase keys into a PayReq. It then re-serializes the PayReq with
     * its Java field names, which is the form WeChatPay.pay reads back. getString throws on an
     * absent key, so bad JSON or any missing key yields null.
     */
    private String matchWeixinUrl(String payment) {
        try {
            JSONObject object = new JSONObject(payment);
            PayReq request = new PayReq();
            request.appId = object.getString("appid");
            request.partnerId = object.getString("partnerid");
            request.prepayId = object.getString("prepayid");
            request.nonceStr = object.getString("noncestr");
            request.sign = object.getString("sign");
            request.timeStamp = object.getString("timestamp");
            request.packageValue = object.getString("package");
            return new Gson().toJson(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private void aliPay(final Activity activity, final String payment, final PayListener listener) {
        Observable
                .create(new ObservableOnSubscribe<PayResult>() {
                    @Override
                    public void subscribe(ObservableEmitter<PayResult> e) throws Exception {
                        PayTask alipay = new PayTask(activity);
                        // payV2 blocks until the Alipay flow ends, which is why it runs on
                        // Schedulers.io(). The result is then delivered on the main thread.
                        Map<String, String> result = alipay.payV2(payment, true);
                        e.onNext(new PayResult(result));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PayResult>() {
                    @Override
                    public void accept(PayResult payResult) throws Exception {
                        // resultStatus is mapped through getAliCode, so "9000" becomes
                        // STATE_PAY_SUCCESS.
                        PayUtil.pay(listener, PayUtil.getAliCode(payResult.getResultStatus()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception from PayTask, or from the mapping in the success consumer,
                        // ends up here as ERR_UNKNOW.
                        PayUtil.pay(listener, PayCode.ERR_UNKNOW);
                    }
                });
    }

    public interface PayListener {
        void onPayResult(int code, String message);
    }
}
