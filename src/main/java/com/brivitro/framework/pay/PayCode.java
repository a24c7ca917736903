/*
 * Status and error codes passed to PayListener.onPayResult. Codes up to STATE_IN_PROCESS count as
 * success in PayJSBridge, and every error code here is above that value.
 */
package com.brivitro.framework.pay;

public interface PayCode {

    int STATE_PAY_SUCCESS = 200;

    int STATE_PAY_UNKNOW = 201;

    int STATE_IN_PROCESS = 202;

    int ERR_AUTH_DENIED = 30001;

    int ERR_SIGNATURE = 30002;

    int ERR_UNKNOW = 30003;

    int ERR_SENT_FAILED = 30004;

    int ERR_PAY_FAIL = 30005;

    int ERR_REPEAT_REQUEST = 30006;

    int ERR_USER_CANCEL = 1008;

    int ERR_NETWORK = 1002;

    int ERR_APP_NOT_INSTALL = 1013;
}
