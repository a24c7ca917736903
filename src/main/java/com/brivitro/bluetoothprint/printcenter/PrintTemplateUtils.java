/*
 * Static helpers that return a template type's product code and the ISV code passed to
 * PrintConsole.getTemplates.
 */
package com.brivitro.bluetoothprint.printcenter;

public class PrintTemplateUtils {

    /**
     * 获取模板code
     *
     * @param type 打印模板类型
     * @return 打印模板code
     */
    public static String getTemplateCode(PrintTemplateType type) {
        return type.getProductCode();
    }

    public static String getIsVCode() {
        return "YOUR_ISV_CODE";
    }
}
