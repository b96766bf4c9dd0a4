/*
 * Reply of submitReferrer; code is a String, so it must be compared as text, not parsed as an int.
 */
package com.talvoro.nxlearn.databean;

/**
 * code "0" means the referrer was accepted, "-1" that no such user exists.
 */
public class ReferrerDataBean {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
