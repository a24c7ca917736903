/*
 * Helpers shared by the payment paths. They check whether the Alipay or WeChat app is present,
 * translate Alipay result strings into PayCode values and map each PayCode to a user message. They
 * also deliver a code together with its message to a PayListener.
 */
package com.brivitro.framework.pay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brivitro.framework.pay.PayCode;
import com.brivitro.framework.pay.PayManager;
import com.brivitro.framework.pay.Payment;

import java.util.List;

public class PayUtil {

    /**
     * 判断支付相关APP是否安装
     */
    public static boolean isAppInstall(Context context, int type) {
        // For Alipay, the app counts as installed when some activity resolves a VIEW intent for
        // the alipays scheme URI.
        if (type == Payment.TYPE_ALI) {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            return componentName != null;
        }else{
            // Any other type is checked by scanning all installed packages for the WeChat package
            // name. A null list counts as not installed.
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    if (pinfo.get(i).packageName.equals("com.tencent.mm"))
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * Calls the listener synchronously on the current thread, so myListener must not be null.
     */
    public static void pay(PayManager.PayListener myListener, int payCode) {
        myListener.onPayResult(payCode, getMessage(payCode));
    }



    /**
     * Maps Alipay resultStatus text to a PayCode. For example, "6001" gives ERR_USER_CANCEL
     * (1008), and "8000" gives STATE_IN_PROCESS, which PayJSBridge reports as success. Unlisted
     * strings give ERR_UNKNOW, and a null res throws NullPointerException from the string switch.
     */
    public static int getAliCode(String res) {
        int code;
        switch (res) {
            case "9000":
                code = PayCode.STATE_PAY_SUCCESS;
                break;
            case "8000":
                code = PayCode.STATE_IN_PROCESS;
                break;
            case "6004":
                code = PayCode.STATE_PAY_UNKNOW;
                break;
            case "6001":
                code = PayCode.ERR_USER_CANCEL;
                break;
            case "6002":
                code = PayCode.ERR_NETWORK;
                break;
            case "5000":
                code = PayCode.ERR_REPEAT_REQUEST;
                break;
            case "4000":
                code = PayCode.ERR_PAY_FAIL;
                break;
            default:
                code = PayCode.ERR_UNKNOW;
        }
        return code;
    }

    /**
     * Returns a fixed message for each PayCode constant. Any other int gets the generic fallback
     * message.
     */
    public static String getMessage(int code) {
        String msg;
        switch (code) {
            case PayCode.ERR_APP_NOT_INSTALL:
                // 检查是否安装了支付相关的APP
                msg = "app没有安装";
                break;
            case PayCode.ERR_AUTH_DENIED:
                // 授权失败
                msg = "授权失败";
                break;
            case PayCode.ERR_PAY_FAIL:
                // 支付失败
                msg = "订单支付失败";
                break;
            case PayCode.ERR_REPEAT_REQUEST:
                msg = "重复请求";
                break;
            case PayCode.ERR_SENT_FAILED:
                msg = "请求失败";
                break;
            case PayCode.ERR_SIGNATURE:
                msg = "签名错误";
                break;
            case PayCode.ERR_UNKNOW:
                msg = "其他异常";
                break;
            case PayCode.ERR_USER_CANCEL:
                // 取消支付
                msg = "用户中途取消";
                break;
            case PayCode.ERR_NETWORK:
                // 网络请求错误
                msg = "网络连接出错";
                break;
            case PayCode.STATE_PAY_SUCCESS:
                msg = "订单支付成功";
                break;
            case PayCode.STATE_IN_PROCESS:
                msg = "正在处理中，请查询商户订单列表中订单的支付状态";
                break;
            case PayCode.STATE_PAY_UNKNOW:
                msg = "支付结果未知,请查询商户订单列表中订单的支付状态";
                break;
            default:
                msg = "其它支付错误";
        }
        return msg;
    }
}
