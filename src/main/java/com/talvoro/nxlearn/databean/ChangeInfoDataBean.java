/*
 * Generic action reply whose meaning depends on which call produced it.
 */
package com.talvoro.nxlearn.databean;

/**
 * Plain result of an action: code "0" means done, msg is the server's text (after
 * login it carries the token, for the friend-request count a decimal number).
 */
public class ChangeInfoDataBean {
    /**
     * Compared as text, so only the exact string "0" counts as success.
     */
    private String code;
    /**
     * Parse it as a decimal number only for the friend-request count reply.
     */
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
