package com.talvoro.nxlearn.databean;

/**
 * Reply to a pushed message; its content is not read.
 */
public class PushMessageDataBean {
}
