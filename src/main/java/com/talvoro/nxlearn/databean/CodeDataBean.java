/*
 * Pairs a verification-code id with a text status that the caller branches on.
 */
package com.talvoro.nxlearn.databean;

/**
 * Reply to a verification-code request: the code's id and a status such as OK, BADPHONE
 * or NEWUSER.
 */
public class CodeDataBean {
    /**
     * A primitive long, so it reads 0 if the reply omits it.
     */
    private long id;
    /**
     * Matched by exact string against names such as OK.
     */
    private String status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
