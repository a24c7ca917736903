/*
 * Lists the three print templates, each with a product code used to find the matching
 * ConsoleTemplate, a test code and a Chinese description.
 */
package com.brivitro.bluetoothprint.printcenter;

public enum PrintTemplateType {
    VIETNAM("344214e0c94746f4ac9f06938dd411f5", "65b2f1807e7befe46c298d5eef0655cb", "越南"),
    CHINES("3e2c693f8f984712993f0748cd1839ea", "b48b2ea741704560c48b69ae8f2b1239", "中文"),
    TH("07218bcffcfc4513a987881ee520c918", "", "泰国");

    private String productCode;
    private String testCode;
    private String desc;

    PrintTemplateType(String productCode, String testCode, String desc) {
        this.productCode = productCode;
        this.testCode = testCode;
        this.desc = desc;
    }

    /**
     * realPrint and PrintTemplateUtils.getTemplateCode compare this value against
     * ConsoleTemplate.getCode.
     */
    public String getProductCode() {
        return productCode;
    }

    public String getTestCode() {
        return testCode;
    }

    public String getDesc() {
        return desc;
    }
}
