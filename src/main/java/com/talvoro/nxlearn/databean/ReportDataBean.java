package com.talvoro.nxlearn.databean;

/**
 * Reply to a report; its content is not read.
 */
public class ReportDataBean {
}
