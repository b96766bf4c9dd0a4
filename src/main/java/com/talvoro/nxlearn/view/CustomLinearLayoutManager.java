/*
 * Adds nothing to LinearLayoutManager. Its one constructor passes the context on, which keeps the
 * default vertical, non-reversed layout.
 */
package com.talvoro.nxlearn.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager of the text-comment list.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
