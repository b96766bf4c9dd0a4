/*
 * Carries the server-prepared fields a payment request needs. Which fields matter depends on the
 * payment channel, as the class comment sets out.
 */
package com.talvoro.nxlearn.databean;

/**
 * Payment order. For WeChat all fields fill the pay request; for Alipay prepayId holds the
 * signed order string.
 */
public class OrderDataBean {
    private String appId;
    private String mchId;
    /**
     * For one channel this is a prepay id and for the other a complete signed order string, so the
     * caller must know which payment channel the order is for.
     */
    private String prepayId;
    private String nonceStr;
    /**
     * A string, passed to the pay request unchanged.
     */
    private String timeStamp;
    /**
     * Computed by the server over the other fields, so change none of them before use.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
