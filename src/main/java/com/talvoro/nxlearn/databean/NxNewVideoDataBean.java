package com.talvoro.nxlearn.databean;

/**
 * Reply to a video upload; its content is not read.
 */
public class NxNewVideoDataBean {
}
