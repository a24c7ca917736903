package com.brivitro.framework.tools;

import android.app.Application;

/**
 * 全局工具: 当前应用, 由 Application 启动时设置
 */
public class Util {

    public static Application application;
}
