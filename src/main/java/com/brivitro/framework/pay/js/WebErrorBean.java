package com.brivitro.framework.pay.js;

public class WebErrorBean {

    private String status;
    private String message;

    public WebErrorBean(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
