package com.talvoro.nxlearn.databean;

/**
 * Reply item of the statistics upload; its content is not read.
 */
public class StatisticsDataBean {
}
