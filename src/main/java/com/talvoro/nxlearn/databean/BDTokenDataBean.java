/*
 * Carries the single field the client reads from the token reply, with its name matching the
 * reply's key.
 */
package com.talvoro.nxlearn.databean;

/**
 * Baidu AIP OAuth reply; only access_token is read.
 */
public class BDTokenDataBean {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
