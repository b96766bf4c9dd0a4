/*
 * Holds a temporary credential for the video service: key id, secret, token and expiry as given.
 * createTime is not from the server and is set by the client on each fetch.
 */
package com.talvoro.nxlearn.databean;

/**
 * STS credential for the video service. createTime (seconds) is stamped by the client
 * when the credential is fetched again.
 */
public class NxVodCredential {
    private String accessKeyId;
    /**
     * Used together with accessKeyId and securityToken; the three must come from the same fetch.
     */
    private String accessKeySecret;
    private String securityToken;
    /**
     * Kept as the text the server returns; nothing here parses it.
     */
    private String expiredTime;
    /**
     * Seconds, so stamp it with System.currentTimeMillis() / 1000 to keep units matching.
     */
    private long createTime;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
