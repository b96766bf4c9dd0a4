/*
 * Reply of NxHttp.register and resetPasswords; the underscore field name id_token yields the
 * accessors getId_token and setId_token.
 */
package com.talvoro.nxlearn.databean;

/**
 * Token issued after registering or resetting a password.
 */
public class RegisterTokenDataBean {
    private String id_token;

    public String getId_token() {
        return id_token;
    }

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }
}
