/*
 * Result of a like toggle, with a text success code and a user-facing message.
 */
package com.talvoro.nxlearn.databean;

/**
 * Result of a like or unlike: code "0" means done, msg is shown to the user.
 */
public class LikeDataBean {
    /**
     * Only the exact string "0" counts as done.
     */
    private String code;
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
