/*
 * Robolectric tests of the payment bridge that a WebView page reaches as ztoclient. pay()
 * registers the bridge on a fresh WebView and calls it as the page would. The bridge answers by
 * loading a javascript:zt.emitEvent(...) URL, which answer() waits for and returns. The Alipay
 * path runs through PayTask's test switch, the WeChat path needs the com.tencent.mm package and
 * finishes in ZTOWXPayEntryActivity, and PayUtil's code and message tables are checked directly.
 */
package com.brivitro.framework.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.brivitro.framework.pay.utils.PayUtil;
import com.brivitro.framework.pay.wxapi.WeChatPay;
import com.brivitro.framework.pay.wxapi.ZTOWXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayJSBridgeTest {

    private static final String EMIT = "javascript:zt.emitEvent(";
    /**
     * Payment of type 2 whose url field holds the WeChat order fields as an escaped JSON string.
     */
    private static final String WECHAT = "{\"type\":2,\"url\":\"{\\\"appid\\\":\\\"wx1\\\",\\\"partnerid\\\":\\\"p\\\","
            + "\\\"prepayid\\\":\\\"pp\\\",\\\"noncestr\\\":\\\"n\\\",\\\"sign\\\":\\\"s\\\","
            + "\\\"timestamp\\\":\\\"1\\\",\\\"package\\\":\\\"Sign=WXPay\\\"}\"}";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // PayTask's pay switch is static, so it goes back to off for the next test.
        PayTask.setPaysForTest(false);
    }

    /** The page calls ztoclient.pay(event, payment) and returns the WebView that gets the answer. */
    private WebView pay(String payment) {
        WebView webView = new WebView(activity);
        // Registers the bridge under ztoclient on this WebView, from where the shadow hands it
        // back.
        PayJSBridge.init(activity, webView);
        ((PayJSBridge) shadowOf(webView).getJavascriptInterface("ztoclient")).pay("payDone", payment);
        return webView;
    }

    private static String answer(WebView webView) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds, idling the main looper every
        // round so an answer posted there gets loaded.
        for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Error answers carry the code as a JSON string, e.g. fail(1008, ...) gives "status":"1008".
     */
    private static String fail(int code, String message) {
        return EMIT + "{\"status\":false,\"error\":{\"status\":\"" + code + "\",\"message\":\"" + message
                + "\"},\"event\":\"payDone\"})";
    }

    @Test
    public void aliPayIsCancelledUnlessTheTestSetsItToPay() throws Exception {
        // With the switch off, the Alipay task reports a cancel, which is answered as 1008.
        assertEquals(fail(1008, "用户中途取消"), answer(pay("{\"type\":1,\"url\":\"order\"}")));

        PayTask.setPaysForTest(true);
        assertEquals(EMIT + "{\"status\":true,\"res\":{\"status\":\"200\",\"message\":\"订单支付成功\"},\"event\":\"payDone\"})",
                answer(pay("{\"type\":1,\"url\":\"order\"}")));
    }

    @Test
    public void weChatNeedsItsAppAndAnswersThroughTheEntryActivity() throws Exception {
        // Before the package is installed, the bridge answers 1013.
        assertFalse(new WeChatPay().isInstalled());
        assertEquals(fail(1013, "app没有安装"), answer(pay(WECHAT)));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        WebView webView = pay(WECHAT);
        // Paying with the app present starts an activity; its intent must resolve to an alias
        // whose target is the entry activity.
        Intent fromWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZTOWXPayEntryActivity.class.getName(),
                activity.getPackageManager().resolveActivity(fromWeChat, 0).activityInfo.targetActivity);
        // Starting the entry activity with that intent, which carries no payment result, makes the
        // bridge answer on the earlier WebView as a cancel.
        Robolectric.buildActivity(ZTOWXPayEntryActivity.class, fromWeChat).setup();
        assertEquals(fail(1008, "用户中途取消"), answer(webView));
    }

    @Test
    public void malformedPaymentIsReportedAsAnOtherError() throws Exception {
        // JSON that fails to parse ends in the generic 30003 answer.
        assertEquals(fail(30003, "其他异常"), answer(pay("{type:")));
    }

    @Test
    public void aliCodesAndMessages() {
        // Parallel arrays hold Alipay's result string, the code getAliCode maps it to, and the
        // text getMessage gives for that code; the unlisted "1" falls to 30003.
        String[] ali = {"9000", "8000", "6004", "6001", "6002", "5000", "4000", "1"};
        int[] codes = {200, 202, 201, 1008, 1002, 30006, 30005, 30003};
        String[] messages = {"订单支付成功", "正在处理中，请查询商户订单列表中订单的支付状态",
                "支付结果未知,请查询商户订单列表中订单的支付状态", "用户中途取消", "网络连接出错", "重复请求",
                "订单支付失败", "其他异常"};
        for (int i = 0; i < ali.length; i++) {
            assertEquals(ali[i], codes[i], PayUtil.getAliCode(ali[i]));
            assertEquals(ali[i], messages[i], PayUtil.getMessage(codes[i]));
        }
        assertEquals("app没有安装", PayUtil.getMessage(PayCode.ERR_APP_NOT_INSTALL));
        assertEquals("授权失败", PayUtil.getMessage(PayCode.ERR_AUTH_DENIED));
        assertEquals("请求失败", PayUtil.getMessage(PayCode.ERR_SENT_FAILED));
        assertEquals("签名错误", PayUtil.getMessage(PayCode.ERR_SIGNATURE));
        // A code outside the tables gets the generic message.
        assertEquals("其它支付错误", PayUtil.getMessage(-1));
    }
}
