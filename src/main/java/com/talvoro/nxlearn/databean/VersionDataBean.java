/*
 * Reply of NxHttp.getVersion, which is sent without a token; version is a name string, not a
 * number.
 */
package com.talvoro.nxlearn.databean;

/**
 * The current app version name published by the server.
 */
public class VersionDataBean {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
