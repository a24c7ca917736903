package com.brivitro.bluetoothprint.templete.data;

/**
 * One bill as the JS sends it in the print JSON array; field names are the JSON keys.
 */
public class PrintData {
    private String billCode;
    private Double agentAmount;
    private String payType;
    private int payTypeId;
    private Double fcAmount;
    private String sortCode;
    private String consigneeName;
    private String consigneePhone;
    private String consigneeProvince;
    private String consigneeCity;
    private String consigneeDistrict;
    private String consigneeAddress;
    private String shipperName;
    private String shipperMobile;
    private String shipperProvince;
    private String shipperCity;
    private String shipperDistrict;
    private String shipperAddress;
    private String packageType;
    private Double netWeight;
    private Double totalGoodsAmount;
    private String isInsure;
    private Double insureFee;
    private Double freightFee;
    private String orderNo;
    private String remark;
    private String assignSiteId;
    private String recSiteId;

    public String getBillCode() {
        return billCode;
    }

    public Double getAgentAmount() {
        return agentAmount;
    }

    public String getPayType() {
        return payType;
    }

    public int getPayTypeId() {
        return payTypeId;
    }

    public Double getFcAmount() {
        return fcAmount;
    }

    public String getSortCode() {
        return sortCode;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getConsigneeProvince() {
        return consigneeProvince;
    }

    public String getConsigneeCity() {
        return consigneeCity;
    }

    public String getConsigneeDistrict() {
        return consigneeDistrict;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public String getShipperName() {
        return shipperName;
    }

    public String getShipperMobile() {
        return shipperMobile;
    }

    public void setShipperMobile(String shipperMobile) {
        this.shipperMobile = shipperMobile;
    }

    public String getShipperProvince() {
        return shipperProvince;
    }

    public String getShipperCity() {
        return shipperCity;
    }

    public String getShipperDistrict() {
        return shipperDistrict;
    }

    public String getShipperAddress() {
        return shipperAddress;
    }

    public String getPackageType() {
        return packageType;
    }

    public Double getNetWeight() {
        return netWeight;
    }

    public Double getTotalGoodsAmount() {
        return totalGoodsAmount;
    }

    public String getIsInsure() {
        return isInsure;
    }

    public Double getInsureFee() {
        return insureFee;
    }

    public void setInsureFee(Double insureFee) {
        this.insureFee = insureFee;
    }

    public Double getFreightFee() {
        return freightFee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getRemark() {
        return remark;
    }

    public String getAssignSiteId() {
        return assignSiteId;
    }

    public String getRecSiteId() {
        return recSiteId;
    }

    @Override
    public String toString() {
        return "PrintData{billCode='" + billCode + "', payTypeId=" + payTypeId + ", agentAmount=" + agentAmount
                + ", fcAmount=" + fcAmount + ", isInsure='" + isInsure + "', insureFee=" + insureFee
                + ", consignee='" + consigneeName + "', shipper='" + shipperName + "'}";
    }
}
