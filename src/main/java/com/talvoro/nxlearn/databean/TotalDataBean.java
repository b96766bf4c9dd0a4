/*
 * Generic wrapper used by getSystemMessageDetail and getMessageTotalCount; T is the payload type,
 * for example List<MessageDetailListDataBean>, and data is null until set.
 */
package com.talvoro.nxlearn.databean;

/**
 * Wrapper reply: code 1 means success and data holds the payload.
 */
public class TotalDataBean<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
