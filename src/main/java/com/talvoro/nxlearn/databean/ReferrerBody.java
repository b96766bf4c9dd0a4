/*
 * Request body of NxHttp.submitReferrer, sent with the user's token; both numbers are Strings, so
 * leading zeros and a plus sign are kept as typed.
 */
package com.talvoro.nxlearn.databean;

/**
 * The new user's phone and the referrer's phone.
 */
public class ReferrerBody {
    private String phone;
    private String referrer;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
