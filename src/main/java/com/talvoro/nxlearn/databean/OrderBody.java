/*
 * Mutable request body for an order. It carries a customer id, a vendor, a payment type, a pId and
 * a tIp.
 */
package com.talvoro.nxlearn.databean;

public class OrderBody {
    private long customeId;
    private String vender;
    private String payType;
    private int pId;
    private String tIp;

    public long getCustomeId() {
        return customeId;
    }

    public void setCustomeId(long customeId) {
        this.customeId = customeId;
    }

    public String getVender() {
        return vender;
    }

    public void setVender(String vender) {
        this.vender = vender;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * The accessors for pId and tIp capitalise the whole field prefix, giving getPId, setPId,
     * getTIp and setTIp.
     */
    public int getPId() {
        return pId;
    }

    public void setPId(int pId) {
        this.pId = pId;
    }

    public String getTIp() {
        return tIp;
    }

    public void setTIp(String tIp) {
        this.tIp = tIp;
    }
}
