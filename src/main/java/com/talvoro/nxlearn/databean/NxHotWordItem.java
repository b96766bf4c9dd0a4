package com.talvoro.nxlearn.databean;

/**
 * Cached hot word; no member is read.
 */
public class NxHotWordItem {
}
